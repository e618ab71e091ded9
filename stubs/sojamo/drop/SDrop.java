// replacement for the SDrop library: makes a sketch accept files dropped on its window and
// hands each one to the sketch's public dropEvent(DropEvent)
package sojamo.drop;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import processing.core.PApplet;

public class SDrop extends DropTargetAdapter {

	PApplet parent;

	public SDrop(PApplet parent) {
		this.parent = parent;
		// the sketch is the drop target, so drop points come in sketch pixels
		new DropTarget(parent, this);
	}

	public void drop(DropTargetDropEvent e) {
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			// one event for each dropped file
			for(Object file : files) {
				DropEvent event = new DropEvent(e.getLocation().x, e.getLocation().y, (File) file);
				parent.getClass().getMethod("dropEvent", DropEvent.class).invoke(parent, event);
			}
			e.dropComplete(true);
		}
		catch(Exception ex) {
			e.dropComplete(false);
			ex.printStackTrace();
		}
	}
}
