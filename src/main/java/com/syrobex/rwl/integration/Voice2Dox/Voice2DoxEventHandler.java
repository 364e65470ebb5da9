/*
 * Turns one incoming Voice2Dox command into a reply string. The user name is checked on the
 * calling thread first. The matching abstract callback then runs on the AWT event dispatch thread,
 * and its reply is returned to the caller.
 */
package com.syrobex.rwl.integration.Voice2Dox;

import com.syrobex.datamodels.worklist.WorkflowItemId;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public abstract class Voice2DoxEventHandler {
    public static final String SUCCESS_REPLY_TEXT = "ok";
    public static final String ERROR_REPLY_TEXT = "error: ";

    /**
     * Carries the callback's reply out of the Runnable. invokeAndWait blocks until the Runnable
     * finishes, so the value is set before it is read.
     */
    private String mStatusMessage;

    public String handleCommand(final OrderStatus status, String accessionNumber, String patientId, String userName)
            throws InterruptedException, InvocationTargetException {
        final WorkflowItemId itemId = new WorkflowItemId(accessionNumber, patientId);

        // A wrong user gets an error reply straight away, and no callback runs.
        if (!isUserNameCorrect(userName)) {
            return createErrorMessage("User name " + userName + " does not mach.");
        }

        // EventQueue.invokeAndWait throws if called from the event dispatch thread itself, so
        // handleCommand must be called from another thread, such as the listener's.
        EventQueue.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                case DICTATED_SENT_OUT:
                    mStatusMessage = handleDictatedSentOut(itemId);
                    break;
                case DICTATED_GRACE_PERIOD:
                    mStatusMessage = handleDictatedGracePeriod(itemId);
                    break;
                case SUSPENDED:
                    mStatusMessage = handleSuspended(itemId);
                    break;
                case DISCARDED:
                    mStatusMessage = handleDiscarded(itemId);
                    break;
                default: //do nothing
                    break;
                }
            }
        });

        return mStatusMessage;
    }

    /**
     * Example: "x" becomes "error: x", using the same prefix as ERROR_REPLY_TEXT.
     */
    public String createErrorMessage(String message) {
        return ERROR_REPLY_TEXT + message;
    }

    public abstract String handleDictatedSentOut(WorkflowItemId workflowItemId);

    public abstract String handleDictatedGracePeriod(WorkflowItemId workflowItemId);

    public abstract String handleSuspended(WorkflowItemId workflowItemId);

    public abstract String handleDiscarded(WorkflowItemId workflowItemId);

    /**
     * By default every user name is accepted. Subclasses may narrow this.
     */
    public boolean isUserNameCorrect(String userName) {
        return true;
    }
}
