/*
 * Reloads a ThumbnailPanel when its display scale changes. At most one reload is queued on the
 * event thread at a time, and panels that are already disposed are skipped.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ScaleUpdater implements ResolutionManagerComponentUpdater {

	private boolean scheduled;
	private final ThumbnailPanel panel;

	public ScaleUpdater(ThumbnailPanel panel) {
		this.panel = panel;
		scheduled = false;
	}

	public void updateComponent(JComponent component, ScaleFactor newScale) {
		if (ThumbnailPanel.isDisposed(panel))
			return;
		if (scheduled) {
			// already pending
			return;
		}
		scheduled = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					panel.reload();
				} finally {
					// Cleared in finally, so a failing reload still lets later scale changes
					// schedule a new one.
					scheduled = false;
				}
			}
		});
	}

	public Object getUpdaterId() {
		return ThumbnailPanel.class;
	}

}
