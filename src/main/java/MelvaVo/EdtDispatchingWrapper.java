/*
 * Wraps a ProgressWindow so that its display calls go through EventQueueUtilities instead of
 * running directly on the caller's thread. Four progress methods use invokeNowOrLater and return
 * nothing, while showMessage uses invokeAndWaitFromAnyThread.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.Component;

public class EdtDispatchingWrapper implements ProgressWindow {

	private ProgressWindow delegate;

	public EdtDispatchingWrapper(final ProgressWindow delegate) {
		this.delegate = delegate;
	}

	public void showProgress(final int maximumProgress) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				delegate.showProgress(maximumProgress);
			}
		});
	}

	public void stepProgress(final String message) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				delegate.stepProgress(message);
			}
		});
	}

	public void dispose() {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				delegate.dispose();
			}
		});
	}

	public void hideProgress() {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				delegate.hideProgress();
			}
		});
	}

	public void showMessage(final String title, final String message) {
		// Any exception from the waiting call is logged and swallowed, so a failure to show the
		// message never reaches the caller.
		try {
			EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
				public void run() {
					delegate.showMessage(title, message);
				}
			});
		} catch (final Exception ex) {
			Log.exception("Error while showing error.", ex);
		}
	}

	/**
	 * Not wrapped: the delegate's component is read directly on whichever thread calls this.
	 */
	public Component getComponent() {
		return delegate.getComponent();
	}
}
