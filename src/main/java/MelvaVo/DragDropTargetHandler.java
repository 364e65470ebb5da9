/*
 * Adapts drops to a DropTargetCallbacks target: only DropManager's data flavor is supported, an
 * allowed drop is accepted as a copy, and its decoded series pair goes to the target with the drop
 * point.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DropHandler;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericDropEvent;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;

public class DragDropTargetHandler implements DropHandler {
	private final DropTargetCallbacks target;

	public DragDropTargetHandler(DropTargetCallbacks target) {
		this.target = target;
	}

	@Override
	public boolean isDataFlavorSupported(List theList) {
		return theList.contains(DropManager.DATA_FLAVOR);
	}

	@Override
	public boolean handleDrop(DropTargetDropEvent dtde) {
		if (DropManager.isDropAllowed(new DropTargetGenericDropEvent(dtde))) {
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			SeriesPair sPair = DropManager.toSeriesPair(dtde.getTransferable());
			// The pair's second element is passed as the panel and its first as the drop
			// operation.
			target.onDrop(sPair.getSecond(), dtde.getLocation(),
					sPair.getFirst());
			return true;
		} else {
			// Refused drops are neither accepted nor forwarded.
			return false;
		}
	}

	@Override
	public DropTargetListener getCustomDropTargetListener(DragAnimationLayer layer) {
		return new DragDropHandler(this, layer);
	}

	public static DropTargetCallbacks getTarget(DragDropTargetHandler current) {
		return current.target;
	}

}
