/*
 * A viewer tool that switches the magnifier setup into drag-and-swap mode and marks itself busy
 * when activated, then closes when that same command arrives; view swaps are handed to the viewer.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;

public class DragAndSwapAction extends ViewerToolAction {

	public DragAndSwapAction(ToolContext topic) {
		super(topic);
	}

	@Override
	public void executeAction(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Any other action command is ignored.
		if (cmd.equals("DRAG-AND-SWAP")) {
			this.closeTool();
		}
	}

	@Override
	public void activate() {
		MagnifierGlassSetup mag = this.runCommand("DRAG-AND-SWAP");
		mag.configureWithDragAndSwap(this.viewer);
		this.setBusy(true, mag.getDefaultCursor(), "DRAG-AND-SWAP");
	}

	public void swapViews(final ImageView img1, final ImageView img2) {
		viewer.onSwapImages(img1, img2);
	}
}
