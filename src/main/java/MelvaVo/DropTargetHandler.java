/*
 * Handles drag-and-drop events for an ImageDropHandler, reaching the owner's host and drop helper
 * through static ImageDropHandler accessors. While a drag moves, it either rejects the drag and
 * resets the drop state, or accepts it, passes the resolved transfer data to the host and updates
 * autoscrolling. Exit and drop both reset the drop state and clear the animation layer's message.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericDragEvent;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

public class DropTargetHandler extends DropTargetAdapter {
	
	public final DragAnimationLayer layer;
	
	public final ImageDropHandler owner;
	
	public DropTargetHandler(ImageDropHandler owner, final DragAnimationLayer layer) {
		this.owner = owner;
		this.layer = layer;
	}
	@Override
	public void dragOver(final DropTargetDragEvent dragEvent) {
		// The check runs on every dragOver event, so the host's transfer data and autoscroll are
		// refreshed only while the drop stays acceptable.
		if (!ImageDropHandler.canAcceptDrop(owner,new DropTargetGenericDragEvent(dragEvent),layer)) {
			dragEvent.rejectDrag();
			ImageDropHandler.resetDropState(owner);
		} else {
			dragEvent.acceptDrag(1);
			Data dropData = DropTargetResolver.resolve(ImageDropHandler.getHost(owner), new DropTargetGenericDragEvent(dragEvent));
			ImageDropHandler.getHost(owner).readTransferData(dropData.getTransferData());
			DragHelper.updateAutoscroll(dragEvent.getLocation(), ImageDropHandler.getHost(owner), ImageDropHandler.getDropHelper(owner));
		}
	}

	@Override
	public void dragExit(final DropTargetEvent e) {
		ImageDropHandler.resetDropState(owner);
		layer.clearMessage(ImageDropHandler.getHost(owner));
	}

	@Override
	public void drop(final DropTargetDropEvent dragEvent) {
		// Drop performs the same cleanup as dragExit, so leaving or dropping both end with a reset
		// state and no message shown.
		ImageDropHandler.resetDropState(owner);
		layer.clearMessage(ImageDropHandler.getHost(owner));
	}
}
