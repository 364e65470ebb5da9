package com.syrobex.rwl.util.transaction;

/**
 * A transaction that also supplies what the progress dialog needs to show.
 */
public interface DialogTransaction extends Transaction
{
	String getMessage();

	long getExpectedTaskDurationInMillis();

	/**
	 * Return true to present a user cancellable dialog, else false.
	 *
	 * @see com.syrobex.lib.guiutilities.progress.ProgressDialogInterface#cancel()
	 * @see com.syrobex.lib.guiutilities.progress.ProgressDialogInterface#isCancelled()
	 */
	boolean isUserCancellable();
}
