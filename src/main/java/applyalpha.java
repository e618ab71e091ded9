import java.awt.FileDialog;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

import sojamo.drop.DropEvent;
import sojamo.drop.SDrop;

public class applyalpha extends PApplet {

	SDrop drop;
	PFont font;
	int phase = 0;
	
	/**
	 * All three start at 100x100, so the scale factors in updateScreen are 1 until a file is
	 * loaded.
	 */
	PImage imA = createImage(100,100,RGB); // alpha channel
	PImage imRGB = createImage(100,100,RGB); // rgb channel of image
	PImage imARGB = createImage(100,100,ARGB); // combined alpha and RGB into ARGB format
	boolean loA = false, loRGB = false, loARGB = false;

	public void setup() {

		// create an empty window
		size(300, 300);

		// set the frame rate
		frameRate(5);
		
		// setup drop canvas
		drop = new SDrop(this);
		
		// setup font
		font = loadFont(dataPath("Calibri-12.vlw"));
		textFont(font);
		
		// draw the screen
		updateScreen();
		
		// Applies from the first draw() on, since the updateScreen call above already ran with the
		// default weight.
		strokeWeight(2);
	}

	public synchronized void draw() {

		// update the screen
		updateScreen();
	}
	
	public void updateScreen() {
		background(0);
		stroke(255);
		
		// color for drawn image rectangles
		fill(random(255),random(255),random(255));
		
		// image squares
		rect(40,40,100,100);
		rect(160,40,100,100);
		rect(100,160,100,100);
		// make images fit inside squares
		pushMatrix();
			translate(40,40);
			// Stretches any image size into the 100x100 square drawn at this corner.
			scale(100f/imA.width, 100f/imA.height);
			image(imA,0,0);
		popMatrix();
		pushMatrix();
			translate(160,40);
			scale(100f/imRGB.width, 100f/imRGB.height);
			image(imRGB,0,0);
		popMatrix();
		pushMatrix();
			translate(100,160);
			scale(100f/imARGB.width, 100f/imARGB.height);
			image(imARGB,0,0);
		popMatrix();
		
		// text labels
		fill(255);
		// A y of 37 puts each label just above the top edge of its square.
		text("A",40,37);
		text("RGB",160,37);
		text("ARGB",100,157);
	}

	public synchronized void dropEvent(DropEvent theDropEvent) {
		
	    // if there's something to drop here...
	    if(theDropEvent.x() >= 40 && theDropEvent.x() <= 140 && theDropEvent.y() >= 40 && theDropEvent.y() <= 140) {	

	      // load in the file
	      if(!loadImA(theDropEvent.file().toString())) return;
	      
	      // update the ARGB image
	      generateARGB();
	      
	      // we loaded an image for the alpha channel
	      loA = true;
	      loARGB = true;
	    }
	    
	    if(theDropEvent.x() >= 160 && theDropEvent.x() <= 260 && theDropEvent.y() >= 40 && theDropEvent.y() <= 140) {	

		      // load in the file
		      if(!loadImRGB(theDropEvent.file().toString())) return;
		      
		      // update the ARGB image
		      generateARGB();
		      
		      // we loaded an image for the RGB channel
		      loRGB = true;
		      loARGB = true;
		    }
	    
	    // Loads the same file into both slots, so the result keeps the file's own alpha, or uses
	    // its brightness when it is fully opaque.
	    if(theDropEvent.x() >= 100 && theDropEvent.x() <= 200 && theDropEvent.y() >= 160 && theDropEvent.y() <= 260) {	

		      // load in the file
			  if(!loadImA(theDropEvent.file().toString())) return;
		      loadImRGB(theDropEvent.file().toString());
		      
		      // update the ARGB image
		      generateARGB();
		      
		      // we loaded an image for the alpha channel and RGB
		      loA = true;
		      loRGB = true;
		      loARGB = true;
		    }
	    
	    // update the screen
	    updateScreen();
	}
	
	public boolean loadImA(String path) {
		// load image to alpha channel
	      PImage image = loadImage(path);
	      // a file that is not a readable image keeps the one loaded before
	      if(image == null || image.width == -1) return false;
	      
	      // resize alpha channel image to match size of source image
	      imA = createImage(image.width,image.height,RGB);
	      imA.loadPixels();
	      image.loadPixels();
	      
	      // test if file has alpha channel
	      boolean hasTransparency = false;
	      // One pixel with alpha below 255 is enough to treat the whole file as carrying its own
	      // alpha.
	      for(int i=0;i<image.pixels.length;i++) {
	    	  if(alpha(image.pixels[i]) < 255) hasTransparency = true;
	      }
	      
	      // if the file has an alpha channel, use the alpha
	      if(hasTransparency) {
	    	  for(int i=0;i<image.pixels.length;i++) {
	    		  // Stores the source alpha as a gray level, so opaque areas come out white and
	    		  // transparent ones black.
	    		  imA.pixels[i] = color(PApplet.parseInt(alpha(image.pixels[i])));
	          }
	      }
	      else {
		      // load image and set as alpha channel (brightness of image)
		      for(int i=0;i<image.pixels.length;i++) {
		    	  // A fully opaque file gives no alpha to copy, so its brightness is used as the
		    	  // mask instead.
		    	  imA.pixels[i] = color(PApplet.parseInt(brightness(image.pixels[i])));
		      }
	      }
		      
	      // update the image
	      imA.updatePixels();
	      image.updatePixels();
	      return true;
	}
	
	public boolean loadImRGB(String path) {
		// load in RGB channel
	      PImage image = loadImage(path);
	      // a file that is not a readable image keeps the one loaded before
	      if(image == null || image.width == -1) return false;
	      imRGB = image;
	      imRGB.loadPixels();
	      // drop the alpha channel from source image
	      for(int i=0;i<imRGB.pixels.length;i++) {
	    	  // Rebuilding each pixel from red, green and blue alone makes it fully opaque.
	    	  imRGB.pixels[i] = color(red(imRGB.pixels[i]),green(imRGB.pixels[i]),blue(imRGB.pixels[i]));
	      }
	      // update the image
	      imRGB.updatePixels();
	      return true;
	}
	
	/**
	 * Builds imARGB at imRGB's size, so the RGB image decides the output size and imA is stretched
	 * to fit. Before any RGB load this is the blank 100x100 imRGB.
	 */
	public void generateARGB() {
		// generate the combined ARGB image

	      // resize image to match the RGB channel
	      imARGB = createImage(imRGB.width,imRGB.height,ARGB);

	      // assign alpha channel to RGB channel
	      imARGB.loadPixels();

		      // combine RGB channel and alpha channel pixel by pixel
		      for(int i=0;i<imARGB.width;i++) {
		    	  // Samples imA by nearest neighbour, taking gray brightness as alpha. With imA 50
		    	  // wide and imRGB 200 wide, i=3 reads column floor(3*50/200)=0, and i=199 reads
		    	  // column 49. The float cast keeps the ratio from truncating early.
		    	  for(int j=0;j<imARGB.height;j++) {
		        	  // scale alpha channel up to match RGB channel
		    		  int maskVal = PApplet.parseInt(brightness(imA.get(floor((float) i*imA.width/imRGB.width),floor((float) j*imA.height/imRGB.height))));
		    		  
		    		  // copy each pixel individually
		    		  imARGB.pixels[i+j*imARGB.width] = color(red(imRGB.get(i,j)),green(imRGB.get(i,j)),blue(imRGB.get(i,j)),maskVal);
		    	  }
		      }
		      // update the image
		      imARGB.updatePixels();
	}
	
	public void mousePressed() {
		// save images if they are currently loaded and open if they are not
		
		// if the A slot has been selected
		if(mouseX >= 40 && mouseX <= 140 && mouseY >= 40 && mouseY <= 140) {
			// Each slot opens a file while empty and saves once filled. Loading A or RGB also
			// marks ARGB as loaded, so the ARGB slot then saves.
			if(!loA) {
				// if image is not loaded, open a file dialog asking for a file
				FileDialog fd = new FileDialog(frame,"open",FileDialog.LOAD);
				fd.setVisible(true);
				
				// if a filename was selected
				if(fd.getDirectory() != null) {
					// load image and update the display
					if(!loadImA(fd.getDirectory()+fd.getFile())) return;
					// Rebuilds imARGB right away so the bottom square shows the new alpha.
					generateARGB();
					
					// mark the image as loaded
					loA = true;
					loARGB = true;
				}
			}
			else {
				// if image is already loaded, open a file dialog asking where to save it
				FileDialog fd = new FileDialog(frame,"save",FileDialog.SAVE);
				fd.setVisible(true);
				
				// if a filename was chosen, save the image
				if(fd.getDirectory() != null) {
					imA.save(fd.getDirectory()+fd.getFile());
				}
			}
		}
		    
		// if the RGB slot was selected
		if(mouseX >= 160 && mouseX <= 260 && mouseY >= 40 && mouseY <= 140) {
			if(!loRGB) {
				// if image is not loaded, open a file dialog asking for a file
				FileDialog fd = new FileDialog(frame,"open",FileDialog.LOAD);
				fd.setVisible(true);
				
				// if a filename was selected
				if(fd.getDirectory() != null) {
					// load image and update the display
					if(!loadImRGB(fd.getDirectory()+fd.getFile())) return;
					generateARGB();
					
					// mark the image as loaded
					loRGB = true;
					loARGB = true;
				}
			}
			else {
				// if image is already loaded, open a file dialog asking where to save it
				FileDialog fd = new FileDialog(frame,"save",FileDialog.SAVE);
				fd.setVisible(true);
				
				// if a filename was chosen, save the image
				if(fd.getDirectory() != null) {
					imRGB.save(fd.getDirectory()+fd.getFile());
				}
			}
		}
		
		// if the middle slot was selected
		if(mouseX >= 100 && mouseX <= 200 && mouseY >= 160 && mouseY <= 260) {
			if(!loARGB) {
				// if image is not loaded, open a file dialog asking for a file
				FileDialog fd = new FileDialog(frame,"open",FileDialog.LOAD);
				fd.setVisible(true);
				
				// if a filename was selected
				if(fd.getDirectory() != null) {
					// load image and update the display
					if(!loadImA(fd.getDirectory()+fd.getFile())) return;
					loadImRGB(fd.getDirectory()+fd.getFile());
					generateARGB();
					
					// mark the image as loaded
					loA = true;
					loRGB = true;
					loARGB = true;
				}
			}
			else {
				// if image is already loaded, open a file dialog asking where to save it
				FileDialog fd = new FileDialog(frame,"save",FileDialog.SAVE);
				fd.setVisible(true);
				
				// if a filename was chosen, save the image
				if(fd.getDirectory() != null) {
					imARGB.save(fd.getDirectory()+fd.getFile());
				}
			}
		}
	}
	
	  static public void main(String args[]) {
	    PApplet.main(new String[] { "--bgcolor=#c0c0c0", "applyalpha" });
	  }

	}
