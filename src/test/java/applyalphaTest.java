/*
 * Drives the applyalpha sketch from JUnit: start launches it through its own main, png writes
 * input images into a temporary folder, and drop and click hand them to the sketch as a drop event
 * or as a mouse press answered through a file dialog. The asserts then read imA, imRGB and imARGB
 * with PImage.get and check the loA, loRGB and loARGB flags. Each test gets a fresh sketch and
 * folder, and the 20 second timeout makes an unanswered dialog fail the test instead of hanging
 * it.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import processing.core.PImage;
import sojamo.drop.DropEvent;

public class applyalphaTest {

	@Rule
	public Timeout timeout = Timeout.seconds(20);
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	applyalpha sketch;
	/**
	 * Counter that names each png 0.png, 1.png and so on, so files made within one test never
	 * overwrite each other.
	 */
	int files = 0;

	// starts a new sketch through its own main and waits for its first frame
	@Before
	public void start() throws Exception {
		// Frames that already exist are recorded so the loop can pick out only the window that
		// main opens.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		applyalpha.main(new String[0]);
		// The wait lasts until the first frame, so the fields the tests read, such as font and
		// width, are already set.
		while(sketch == null || sketch.frameCount < 1) {
			Thread.sleep(50);
			for(Frame f : Frame.getFrames()) {
				// The new frame is cast to JFrame with the sketch as its first content component;
				// any other layout throws here.
				if(!before.contains(f)) sketch = (applyalpha) ((JFrame) f).getContentPane().getComponent(0);
			}
		}
	}

	// writes a png of w x h pixels, each taken from pixel(x, y) as ARGB
	File png(int w, int h, IntBinaryOperator pixel) throws Exception {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// TYPE_INT_ARGB keeps the top byte that setRGB is given, so each lambda's alpha reaches
		// the file.
		for(int x = 0; x < w; x++) for(int y = 0; y < h; y++) im.setRGB(x, y, pixel.applyAsInt(x, y));
		File file = new File(folder.getRoot(), files++ + ".png");
		ImageIO.write(im, "png", file);
		return file;
	}

	void drop(int x, int y, File file) {
		sketch.dropEvent(new DropEvent(x, y, file));
	}

	// clicks at x, y and answers the dialog that it opens with file, or cancels it when file is null
	void click(int x, int y, File file) {
		// The answering thread starts before the press, checks every 50 ms and answers only the
		// first visible FileDialog.
		new Thread(() -> {
			while(true) {
				for(Window w : Window.getWindows()) {
					if(w instanceof FileDialog && w.isVisible()) {
						// let the dialog come up before answering it
						LockSupport.parkNanos(500_000_000L);
						FileDialog fd = (FileDialog) w;
						if(file != null) {
							// With file null, no name is set before the dialog is hidden, which
							// leaves getFile null, the cancel case.
							fd.setDirectory(file.getParent() + File.separator);
							fd.setFile(file.getName());
						}
						fd.setVisible(false);
						return;
					}
				}
				LockSupport.parkNanos(50_000_000L);
			}
		}).start();
		// No real mouse event arrives, so the position the press handler reads is set by hand.
		sketch.mouseX = x;
		sketch.mouseY = y;
		sketch.mousePressed();
	}

	@Test
	public void start_finds_its_font_and_is_300_square() {
		assertNotNull(sketch.font);
		assertEquals(300, sketch.width);
		assertEquals(300, sketch.height);
	}

	@Test
	public void drop_on_A_takes_alpha_or_else_brightness() throws Exception {
		drop(90, 90, png(2, 1, (x, y) -> x == 0 ? 0x80ff0000 : 0xff00ff00));
		// Alpha 0x80 on the first pixel gives gray 128; the opaque second pixel gives 255.
		assertEquals(sketch.color(128), sketch.imA.get(0, 0));
		assertEquals(sketch.color(255), sketch.imA.get(1, 0));
		assertTrue(sketch.loA && sketch.loARGB && !sketch.loRGB);
		// ARGB keeps the blank RGB's 100x100 and stretches A over it
		assertEquals(100, sketch.imARGB.width);
		// Two pixels stretched over 100 columns: 0 to 49 take the first, 50 to 99 the second.
		assertEquals(128, sketch.imARGB.get(49, 0) >>> 24);
		assertEquals(255, sketch.imARGB.get(50, 0) >>> 24);

		drop(140, 140, png(1, 1, (x, y) -> 0xff404080));
		assertEquals(sketch.color(128), sketch.imA.get(0, 0));
	}

	@Test
	public void drop_on_RGB_makes_it_opaque_and_samples_A_to_its_size() throws Exception {
		drop(40, 40, png(2, 1, (x, y) -> x == 0 ? 0xff000000 : 0xffffffff));
		drop(200, 100, png(4, 2, (x, y) -> 0x80ff0000 | x));
		// The dropped 0x80ff0003 comes back with full alpha.
		assertEquals(0xffff0003, sketch.imRGB.get(3, 1));
		assertTrue(sketch.loRGB && sketch.loARGB);
		assertEquals(4, sketch.imARGB.width);
		assertEquals(2, sketch.imARGB.height);
		// A's 2x1 sampled to 4x2: x 1 takes black, alpha 00; x 2 takes white, alpha ff.
		assertEquals(0x00ff0001, sketch.imARGB.get(1, 1));
		assertEquals(0xffff0002, sketch.imARGB.get(2, 1));
	}

	@Test
	public void drop_on_ARGB_keeps_the_files_alpha() throws Exception {
		drop(150, 210, png(1, 1, (x, y) -> 0x80ff0000));
		assertEquals(0x80ff0000, sketch.imARGB.get(0, 0));
		assertTrue(sketch.loA && sketch.loRGB && sketch.loARGB);
	}

	@Test
	public void drop_outside_the_squares_or_of_no_image_changes_nothing() throws Exception {
		PImage a = sketch.imA, rgb = sketch.imRGB, argb = sketch.imARGB;
		// 150, 90 lies between the two upper squares.
		drop(150, 90, png(1, 1, (x, y) -> 0xffffffff));
		// a file that is not an image, named as one or not
		for(String name : new String[] { "notes.txt", "bad.png" }) {
			File file = folder.newFile(name);
			Files.write(file.toPath(), "not an image".getBytes());
			drop(90, 90, file);
			drop(210, 90, file);
			drop(150, 210, file);
		}
		// Checked with == so replacement by an equal image would also fail.
		assertTrue(a == sketch.imA && rgb == sketch.imRGB && argb == sketch.imARGB);
		assertFalse(sketch.loA || sketch.loRGB || sketch.loARGB);
	}

	@Test
	public void click_on_an_empty_square_opens_a_file() throws Exception {
		PImage argb = sketch.imARGB;
		click(150, 210, null);
		assertTrue(argb == sketch.imARGB && !sketch.loARGB);

		click(90, 90, png(3, 1, (x, y) -> 0xffffffff));
		assertEquals(3, sketch.imA.width);
		assertTrue(sketch.loA && sketch.loARGB);
		click(210, 90, png(5, 1, (x, y) -> 0xff0000ff));
		assertEquals(0xff0000ff, sketch.imRGB.get(4, 0));
		assertEquals(0xff0000ff, sketch.imARGB.get(4, 0));
		assertTrue(sketch.loRGB);
	}

	@Test
	public void click_on_a_filled_square_saves_its_image() throws Exception {
		// One drop on ARGB fills all three squares, so every click below hits a filled one and
		// saves.
		drop(150, 210, png(2, 1, (x, y) -> x == 0 ? 0x40ff8000 : 0xff0080ff));
		PImage[] images = { sketch.imA, sketch.imRGB, sketch.imARGB };
		int[][] points = { { 90, 90 }, { 210, 90 }, { 150, 210 } };
		for(int i = 0; i < 3; i++) {
			File file = new File(folder.getRoot(), "saved" + i + ".png");
			click(points[i][0], points[i][1], file);
			BufferedImage saved = ImageIO.read(file);
			for(int x = 0; x < 2; x++) assertEquals(images[i].get(x, 0), saved.getRGB(x, 0));
		}
	}
}
