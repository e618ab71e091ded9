// replacement for the SDrop library's DropEvent: only the members that applyalpha calls
package sojamo.drop;

import java.io.File;

public class DropEvent {

	int x, y;
	File file;

	public DropEvent(int x, int y, File file) {
		this.x = x;
		this.y = y;
		this.file = file;
	}

	// drop point in sketch pixels
	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	// the dropped file
	public File file() {
		return file;
	}
}
