/*
 * Helpers for talking to an external dictation program. writeMessage creates a message and writes
 * it to a file as an asynchronous task on one shared bounded executor, passing the event-thread
 * invoker along with the caller's listener. The default open-message listener reacts to a failed
 * write by showing an error dialog and logging the exception.
 */
package com.syrobex.rwl.integration;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.file.MessageWriter;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.swing.JOptionPane;

public class ThirdPartyIntegrationUtilities {
    
    /**
     * Static and shared by every writeMessage call from any integration.
     */
    private static final Executor EXECUTOR = new BoundedExecutor(1); 

    public static void writeMessage(final File file, final DictationMessageFactory messageFactory, final CallListener callListener) {
        CallableUtilities.executeAsync(new Callable() {
            public Object call()
            throws Exception {
                // createMessage runs inside the task, not on the caller's thread, so an exception
                // from it reaches the listener like a write failure.
                MessageWriter.writeMessage(file, messageFactory.createMessage());
                return null;
            }
        }, callListener, Invoker.EVENT_THREAD_INVOKER, EXECUTOR);
    }
        
    /**
     * Only failures are handled; a successful write falls through to the adapter's default
     * behavior.
     */
    public static CallAdapter createDefaultOpenMessageListener(final UniversalWorkflowItemId itemId, final String dictationSystemName) {
        return new CallAdapter() {
            public void handleException(final Exception e) {
                ThirdPartyIntegrationUtilities.showErrorMessage("Could not synchronize with " + dictationSystemName + " to open order " 
                                           + itemId.getAccessionNumber() + "\nBefore dictating, make sure MelvaVo and " + dictationSystemName 
                                           + " are showing the same order.");
                DebugManager.getDefault().printException("Failed to send message to " + dictationSystemName + ".", e);
            }
        };
    }
        
    public static void showErrorMessage(final String message) {
        // Null parent, a single default button and the error icon.
        MultiMonitorOptionDialog.showConfirmDialog(null, message, "Communication Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }    

}
