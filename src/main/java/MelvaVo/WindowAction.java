/*
 * Window menu action that builds a localized "new window" menu item bound to itself and runs
 * subclass hooks by action command. "NEW-WINDOW" calls findFrame with the context of the event's
 * window. "CLOSE-WINDOW" calls closeFrame only when that window reports ready. Any other command
 * does nothing.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public abstract class WindowAction extends OsxAwareAction {
	private ActionMenuItem newWindowItem;

	public WindowAction() {
		createNewWindowItem();
	}

	private void createNewWindowItem() {
		newWindowItem = new ActionMenuItem("NEW-WINDOW", Hotkey.NEW_WINDOW, Messages.localize("WindowHandler.NewWindow.MenuItem.Label"), IconLoader.getIcon("new-window.png"), KeyEvent.VK_N, this);
	}

	public ActionMenuItem getMenuItem() {
		return newWindowItem;
	}


	@Override
	public void executeAction(ActionEvent event) {
		Viewer viewer = EventSources.getWindowFrom(event);
		// An event that cannot be traced to a window throws instead of being ignored.
		if (viewer == null) {
			throw new IllegalStateException("Failed to obtain a ViewingFrame from event " + event);
		} else {
			if ((event.getActionCommand().equals("NEW-WINDOW"))) {
				ProtocolRepository bus = viewer.getContext();
				// The frame returned by findFrame is not used here.
				findFrame(bus);
			} else if (event.getActionCommand().equals("CLOSE-WINDOW")) {
				openIfAllowed(viewer);
			}
		}
	}

	public void openIfAllowed(Viewer viewer) {
		// A window that is not ready is left open without any notice.
		if (viewer.isReady()) {
			closeFrame(viewer);
		}
	}

	public abstract Viewer findFrame(ProtocolRepository bus);

	public abstract void closeFrame(Viewer viewer);

	public abstract int getFrameCount();
}
