/*
 * Helpers for transfer tasks that fail: checkTooManyFailures reads an item's stored failure count
 * and, once the limit is reached, sends one major notification carrying the exception chain. The
 * other two helpers remove an item from a DataStore or move it to its failure store. None of the
 * three rethrows an IOException; each logs it and returns, so callers get no signal that a store
 * operation failed.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.NotificationType;
import Notification.Notifier;

import com.syrobex.lib.logging.DebugUtilities;

import java.io.IOException;

public class TransferRunnableUtils {
    /**
     * Inclusive limit: a stored count of 10 or more makes checkTooManyFailures return true, while
     * a count of 9 returns false.
     */
    private static final int MAXIMUM_RETRY_COUNT = 10;
    public static final String WILL_RETRY = " MelvaVo will try again in a few minutes.";
    public static final String WILL_NOT_RETRY = " Please see your PACS administrator.";

    public static boolean checkTooManyFailures(DataStore store, String baseFilePath, String studyKeyAndUserName, 
            String failedAction, Throwable cause, Notifier notifier, String errorMessage) {
        // Stays 0 when the count can't be read, so a read failure counts as under the limit and
        // the method returns false.
        int count = 0;
        try {
            count = MetaDataStoreUtils.getFailureCount(store.getItem(baseFilePath));
        } catch (IOException e) {
            DebugUtilities.printException("Could not read failure count for an item: "+baseFilePath, e);
        }
        if (count >= MAXIMUM_RETRY_COUNT) {
            String errMsg = "Maximum retry count of " + MAXIMUM_RETRY_COUNT 
                    + " exceeded in the TransferManager. "
                     + failedAction+ " Will move the item to failure store of user "+studyKeyAndUserName
                     + ": "+baseFilePath+" "+ errorMessage
                     + ". Path of store is: "+store.getFullDirectoryPath();
            // Only reached at the limit, where cause must be non-null because its class, context
            // and chain are read; the method notifies but changes nothing in the store.
            StringBuilder notificationMessage = new StringBuilder();
            notificationMessage.append(errMsg+"\n\n");
            notificationMessage.append(buildExceptionTraces(studyKeyAndUserName, cause));
            Throwable innerCause = cause.getCause();
            // Walks the whole getCause chain, appending each level under a Caused by header.
            while(innerCause != null) {
                notificationMessage.append("Caused by:\n");
                notificationMessage.append(buildExceptionTraces(studyKeyAndUserName, innerCause));
                innerCause = innerCause.getCause();
            }
            notifier.notifyMajor(notificationMessage.toString(), NotificationType.INTERNAL, "RADIOLOGIST_WORKLIST_3");
            return true;
        }
        return false;
    }

    private static String buildExceptionTraces(String userName, Throwable cause) {
        String errMsg = cause.getClass().getName()+"\n";
        errMsg += Notifier.getContext(userName, cause);
        return errMsg;
    }
    
    public static void removeFromStore(DataStore store, String baseFilePath, String failedAction) {
        try {
            store.remove(baseFilePath);
        } catch (IOException e) {
            DebugUtilities.printException("Unable to remove meta data file " + baseFilePath+". "
                    +"Will need some cleanup or else the application "
                    +"will try to "+failedAction+" again at startup.", e);
        }
    }

    public static void moveToFailureStoreAndHandleException(DataStore store, String baseFilePath, String failedAction) {
        try {
            store.moveToFailureStore(baseFilePath);
        } catch (IOException e) {
            DebugUtilities.printException("Unable to move meta data file to failure store " + baseFilePath +". "
                    +"Will need some cleanup or else the application "
                    +"will try to "+failedAction+" again at startup.", e);
        }
    }

}
