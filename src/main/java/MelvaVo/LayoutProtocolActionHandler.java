/*
 * Maps two action commands to the viewer's hanging protocol controller: capture calls redoLayout
 * and edit calls undoLayout. Events without a resolvable viewer are ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class LayoutProtocolActionHandler extends OsxAwareAction {

	public LayoutProtocolActionHandler() {
	}
	
	@Override
	public void executeAction(ActionEvent event) {
		Viewer viewer = EventSources.getWindowFrom(event);
		if (viewer == null) {
			return;
		}
		if (event.getActionCommand().equals("CAPTURE_LAYOUT_PROTOCOL")) {
			viewer.getHangingProtocolController().redoLayout();
		}
		if (event.getActionCommand().equals("EDIT_LAYOUT_PROTOCOL")) {
			viewer.getHangingProtocolController().undoLayout();
		}
	}
}
