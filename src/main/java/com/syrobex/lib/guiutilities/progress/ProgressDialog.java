/*
 * Runs a Callable on an executor behind an application-modal dialog that shows progress and offers
 * cancelling. show starts the task through CallableUtilities, with listener callbacks delivered by
 * the event-thread invoker, then waits a short delay. A task that ends within the delay never
 * makes the dialog visible; otherwise the modal show blocks until the listener's finally callback
 * disposes the dialog. Result, exception and cancellation are recorded by either the timed wait or
 * the listener and are read through the getters after show returns. Progress and status calls are
 * forwarded to the embedded ProgressPanel.
 */
package com.syrobex.lib.guiutilities.progress;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.Executor;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

public class ProgressDialog extends JDialog implements ProgressMeter, ProgressDialogInterface {

    /**
     * A task that completes within this many milliseconds never makes the dialog appear.
     */
    private static final long DEFAULT_DELAY_BEFORE_SHOWING_DIALOG_IN_MS = 100;
    private static final Dimension MINIMUM_SIZE = new Dimension(300, 100);

    private final ProgressPanel mProgressPanel;
    private final CallListener mTaskListener;

    private boolean mCancelled = false;
    private Callable mCallable;
    private final Executor mExecutor;
    private final long mDelayBeforeShowingDialogInMs;

    /**
     * Written either by the timed wait in show or by the listener callbacks, and read after show
     * returns.
     */
    private Object mResult;
    private Throwable mThrowable;
    /**
     * Becomes non-null once show starts a task; it marks the dialog as used and is the target of
     * cancel.
     */
    private TaskController mTaskController;

    public ProgressDialog(Window owner, String description, String subDescription, ImageIcon iconDialogFrame,
            ImageIcon iconProgress) {
        this(owner, description, subDescription, iconDialogFrame, iconProgress, DEFAULT_DELAY_BEFORE_SHOWING_DIALOG_IN_MS, true);
    }

    public ProgressDialog(Window owner, String description, String subDescription, ImageIcon iconDialogFrame,
            ImageIcon iconProgress, long delayBeforeShowingDialogInMs, boolean allowCancel) {

        this(owner, description, subDescription, iconDialogFrame, iconProgress, CallableUtilities.getDefaultThreadCache(),
                delayBeforeShowingDialogInMs, allowCancel);
    }

    public ProgressDialog(Window owner, String description, String subDescription, ImageIcon iconDialogFrame,
            ImageIcon iconProgress, Executor executor, long delayBeforeShowingDialogInMs, boolean allowCancel) {

        super(owner, description, Dialog.ModalityType.APPLICATION_MODAL);
        mExecutor = executor;
        mDelayBeforeShowingDialogInMs = delayBeforeShowingDialogInMs;

        // Closing the window does not dispose it: the listener below turns a close into cancel,
        // and only the task listener's finally callback disposes the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        mTaskListener = createListener();

        if (iconDialogFrame != null) {
            setIconImage(iconDialogFrame.getImage());
        }

        // With a null listener, ProgressPanel creates no cancel button.
        ActionListener cancelActionListener = allowCancel ? createCancelActionListener() : null;

        mProgressPanel = new ProgressPanel(iconProgress, subDescription, cancelActionListener);
        getRootPane().setContentPane(mProgressPanel.getPanel());

        setResizable(false);
        setMinimumSize(MINIMUM_SIZE);
        pack();
    }

    @Override
    public void setIndeterminateProgress(boolean indeterminate) {
        mProgressPanel.setIndeterminate(indeterminate);
        pack();
    }

    @Override
    public void setCallable(Callable callable) {
        mCallable = callable;
    }

    @Override
    public void cancel() {
        // Before show has started a task, cancel does nothing.
        if (mTaskController != null) {
            mTaskController.cancel();
        }
    }

    @Override
    public void show() {
        // A dialog runs at most one task, because this controller is never cleared.
        if (mTaskController != null) {
            throw new IllegalStateException("Progress Dialog cannot be reused.");
        }
        if (mCallable == null) {
            throw new IllegalStateException("Progress Dialog has no task to execute.");
        }

        if (getOwner() != null) {
            GuiUtilities.centerWindowOnParent(getOwner(), this);
        } else {
            GuiUtilities.centerWindowOnPrimaryScreen(this);
        }

        // The task starts before the timed wait, and its listener callbacks run on the event
        // thread.
        mTaskController = CallableUtilities.execute(mCallable, mTaskListener, Invoker.EVENT_THREAD_INVOKER, mExecutor);

        try {
            // If the task ends within the delay, its outcome is recorded here by one of these
            // catches, and the dialog is never shown.
            mResult = mTaskController.get(mDelayBeforeShowingDialogInMs);
        } catch (CancellationException e) {
            mCancelled = true;
        } catch (ExecutionException e) {
            mThrowable = e.getCause();
        } catch (TimeoutException e) {
            //Task is still executing, show dialog
            super.show();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; result, throwable and cancelled flag are left as they
            // were.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    public Throwable getThrowable() {
        return mThrowable;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    private CallListener createListener() {
        return new CallListener() {
            @Override
            public void handleSuccess(Object result) {
                mResult = result;
            }

            @Override
            public void handleException(Exception e) {
                mThrowable = e;
            }

            @Override
            public void handleCancel() {
                mCancelled = true;
            }

            @Override
            public void handleFinally() {
                // Disposing the dialog makes a blocked modal super.show() in show return; this
                // callback is what ends the wait when the dialog is visible.
                dispose();
            }
        };
    }

    @Override
    public void setStatus(String status) {
        mProgressPanel.setTaskText(status);
    }

    @Override
    public void advanceMeter(double ratio) {
        mProgressPanel.advanceMeter(ratio);
    }

    private ActionListener createCancelActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                cancel();
            }
        };
    }
}
