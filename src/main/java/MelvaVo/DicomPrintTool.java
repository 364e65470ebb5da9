/*
 * Lazily creates a single print composer frame on the event dispatch thread and registers it with
 * the window manager the first time getPanel is called. Later calls return the same frame.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

public class DicomPrintTool extends BoundedPanel {

	private PrintComposerFrame composerFrame;

	public DicomPrintTool(ProtocolRepository repository) {
		super(repository, repository.getPreferenceNodeManager("/DicomPrint"));
	}

	@Override
	public ViewerFrame getPanel() {
		EventQueueUtilities.ensureEventDispatcherThread();
		if (composerFrame == null) {
			composerFrame = new PrintComposerFrame(this);
			context.getWindowManager().addWindow(composerFrame);
		}
		return composerFrame;
	}
}
