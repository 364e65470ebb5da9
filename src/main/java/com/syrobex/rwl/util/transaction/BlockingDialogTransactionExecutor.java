/*
 * Runs a dialog transaction through a progress dialog built for each call, with a one-shot Swing
 * timer that cancels the dialog once the timeout elapses. The dialog's callable wraps run and maps
 * cancel to abort. After the dialog closes, the outcome is resolved in this order: a thrown
 * failure, then a timeout, then a user cancellation, and otherwise the result.
 */
package com.syrobex.rwl.util.transaction;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Throwables;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import javax.swing.Timer;

public class BlockingDialogTransactionExecutor implements TransactionExecutor
{
	private final String mTitle;
	private final Component mDialogParent;
	private final TransactionProgressDialogBuilder mDialogBuilder;

	private final int mTransactionTimeoutInMillis;

	public BlockingDialogTransactionExecutor(int transactionTimeoutInMillis, Component dialogParent,
			TransactionProgressDialogBuilder dialogBuilder)
	{
		mTransactionTimeoutInMillis = transactionTimeoutInMillis;
		mDialogParent = dialogParent;
		mDialogBuilder = dialogBuilder;
		mTitle = "Please wait...";
	}

	public Object execute(final DialogTransaction transaction)
		throws Exception, CancellationException, TimeoutException
	{
		// Swing timers fire their listeners on the event dispatch thread, so the timeout listener
		// runs on the same thread as this call.
		EventQueueUtilities.ensureEventDispatcherThread();

		final ProgressDialogInterface progressDialog =
			mDialogBuilder.buildDialog(transaction, mDialogParent, mTitle);
		progressDialog.setIndeterminateProgress(true);
		// The dialog drives this callable, and its cancel hook is mapped to the transaction's
		// abort.
		progressDialog.setCallable(new CancellableCallable()
		{
			@Override
			public Object call() throws Exception
			{
				return transaction.run();
			}

			@Override
			public void cancel()
			{
				transaction.abort();
			}
		});

		//@formatter:off
		var timer = new Object()
		{
			private final ProgressDialogInterface mProgressDialog;

			private final int mTimeOutInMillis;
			private Timer mTimer;
			private boolean mTimedOut;

			// constructor
			{
				mProgressDialog = progressDialog;
				mTimeOutInMillis = mTransactionTimeoutInMillis;
				mTimedOut = false;
			}

			boolean timedOut()
			{
				return mTimedOut;
			}

			// The timer is single-use: a second start throws, and setRepeats(false) makes it fire
			// at most once.
			void start()
			{
				if (mTimer != null)
				{
					throw new IllegalStateException("TimeoutTimer cannot be reused.");
				}

				mTimer = new Timer(mTimeOutInMillis, createListener());
				mTimer.setRepeats(false);
				mTimer.start();
			}

			void stop()
			{
				if (mTimer == null)
				{
					// Allow calling stop without starting to cleanup aggressively.
					return;
				}

				mTimer.stop();
			}

			private ActionListener createListener()
			{
				return new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent event)
					{
						mTimedOut = true;

						// Make sure our transaction is aborted.
						mProgressDialog.cancel();
					}
				};
			}
		};
		//@formatter:on

		timer.start();

		// Blocks until transaction completes or is aborted.
		progressDialog.show();
		// The timer is stopped as soon as the dialog closes, so a late tick cannot mark a finished
		// transaction as timed out.
		timer.stop();

		Throwable throwable = progressDialog.getThrowable();
		if (throwable != null)
		{
			// Runtime exceptions and errors are rethrown as they are; any other throwable is cast
			// and thrown as an Exception.
			Throwables.propagateIfPossible(throwable);
			throw (Exception) throwable;
		}

		// This check comes before isCancelled because the timer itself cancels the dialog, so a
		// timeout is reported as a timeout. For example, a 30000 ms limit reads 30 seconds, and
		// 1500 ms reads 1 second because of integer division.
		if (timer.timedOut())
		{
			throw new TimeoutException("Transaction took more than "
				+ (mTransactionTimeoutInMillis / 1000) + " seconds. Aborting.");
		}

		if (progressDialog.isCancelled())
		{
			throw new CancellationException("Transaction dialog was cancelled by the user.");
		}

		return progressDialog.getResult();
	}

	@Override
	public Object execute(Transaction transaction)
		throws Exception, CancellationException, TimeoutException
	{
		// A transaction that is not a DialogTransaction fails here with a ClassCastException.
		return execute((DialogTransaction) transaction);
	}

	public interface TransactionProgressDialogBuilder
	{
		ProgressDialogInterface buildDialog(DialogTransaction transaction, Component dialogParent,
				String title);
	}

}
