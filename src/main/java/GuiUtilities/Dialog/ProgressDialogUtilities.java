/*
 * Runs an asynchronous call behind a progress window and closes the window when the call ends. The
 * window is shown before the call starts. A CallListenerWrapper hides the window on success, on
 * failure or when the call finishes, and then passes each event on to the caller's listener. The
 * cancellable variant returns the controller that its Cancel button stops.
 */
package GuiUtilities.Dialog;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.ImageIcon;

/**
 * Utilities for showing cancellable and uncanellable progress dialogs.
 *
 *
 */
public class ProgressDialogUtilities {

	public static TaskController showCancellableProgressDialog(AsynchronousCallable callable, Window owner, ImageIcon image,
			String message, CallListener listener) {
		return showCancellableProgressDialog(callable, owner, image, message, null, listener);
	}

	public static TaskController showCancellableProgressDialog(AsynchronousCallable callable, Window owner,
			ImageIcon image, String message, final Dimension dialogSize, CallListener listener) {

		// A one-element array lets the anonymous dialog reach the controller, which is only
		// assigned after the dialog has been built.
		final TaskController controller[] = new TaskController[1];
		final ProgressDialog dialog = new ProgressDialog(owner, image, message) {

			public void cancel() {
				controller[0].cancel();
			}

			public Dimension getPreferredSize() {
				// A null size falls back to the default 300x125.
				return (dialogSize != null) ? dialogSize : super.getPreferredSize();
			}

		};

		dialog.show();

		controller[0] = callable.call(new CallListenerWrapper(listener) {

			public void handleSuccess(Object result) {
				dialog.hide();
				super.handleSuccess(result);
			}

			public void handleException(Exception e) {
				dialog.hide();
				super.handleException(e);
			}

			public void handleFinally() {
				// The success and exception paths already hide the window; this hides it in any
				// other case, and then dispose releases it.
				if (dialog.isShowing()) {
					dialog.hide();
				}
				dialog.dispose();

				super.handleFinally();
			}
		});

		return controller[0];
	}

	public static TaskController showUnCancellableProgressDialog(AsynchronousCallable callable, Window owner, ImageIcon image,
			String message, CallListener listener) {

		final ProgressDialog dialog = ProgressDialog.createUncancellableProgressDialog(owner, image, message);
		dialog.show();

		return callable.call(new CallListenerWrapper(listener) {

			public void handleFinally() {
				dialog.hide();
				dialog.dispose();
				super.handleFinally();
			}
		});
	}
}
