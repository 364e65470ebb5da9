/*
 * Coalesces property changes on a ThumbnailPanel into one unforced item refresh on the Swing event
 * thread. The scheduled flag drops further events until the queued refresh has run.
 */
package MelvaVo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Schedules an item refresh for later
 */
public class DeferredChangeListener implements PropertyChangeListener {

	private boolean scheduled;
	private final ThumbnailPanel panel;

	public DeferredChangeListener(ThumbnailPanel panel) {
		this.panel = panel;
		this.scheduled = false;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (this.scheduled) {
			// already pending
			return;
		}
		scheduled = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ThumbnailPanel.refreshItemsOf(panel, false);
				scheduled = false;
			}
		});
	}

}
