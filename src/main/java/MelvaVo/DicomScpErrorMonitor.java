/*
 * Turns DICOM SCP association error events into user-facing error reports, but only while some
 * caller holds a registration. A single instance registers one listener with ExceptionDispatcher
 * when the class loads. Each LabeledEntry event is formatted into a log line and a localized user
 * message, and both are reported against the most recent workflow session. A caller calls register
 * to switch reporting on, keeps the returned token, and later passes it to unregister.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.WeakHashMap;

/**
 *
 * This class monitors the DicomScp for association errors and notifies the user via the error log
 */
public class DicomScpErrorMonitor {

    private static DicomScpErrorMonitor instance = new DicomScpErrorMonitor();

    /**
     * Keys are the tokens from register and values are unused; WeakHashMap drops a token once the
     * caller no longer references it, which also stops reporting.
     */
    private final WeakHashMap registrations = new WeakHashMap();
    private final EventListener listener;

    private DicomScpErrorMonitor() {
        listener = createListener();
        ExceptionDispatcher.getInstance().addListener(LabeledEntry.class, listener);
    }

    private EventListener createListener() {
        EventListener listener = new EventListener() {
            @Override
            public void eventReceived(EventObject event) {
                if (!(event instanceof LabeledEntry)) {
                    // do nothing
                } else {
                    // The size check and the report run under the monitor's lock, so register and
                    // unregister wait while a report is being made.
                    synchronized (DicomScpErrorMonitor.this) {
                        if (registrations.size() > 0) {
                            LabeledEntry entry = (LabeledEntry) event;
                            final String errorText = MessageFormat.format("DicomScp association error :{0}", entry.getMessage());
                            final String userText = MessageFormat.
                                    format(Messages.localize("DicomStorageAssociationErrorMonitor.DicomScpAssociation.Error.Message"),
                                    entry.getMessage());
                            final ProtocolRepository session = WorkflowService.getInstance().getMostRecentSession();
                            reportError(session, errorText, userText);
                        }
                    }
                }
            }
        };
        return listener;
    }

    private static void showErrorDialog(final ProtocolRepository session, final String errorText, final String message) {
        // The debug log is written on the calling thread; the ErrorLogger report goes through the
        // event queue utility.
        DebugManager.getDefault().printError(errorText);
        Runnable runnableTask = new Runnable() {
            @Override
            public void run() {
                ErrorLogger.getInstance().reportMessage(session, message);
            }
        };
        EventQueueUtilities.invokeNowOrLater(runnableTask);

    }

    public static DicomScpErrorMonitor getInstance() {
        return instance;
    }

    public synchronized Object register() {
        // A fresh object per call, so each caller gets a distinct token and repeated registrations
        // are counted separately.
        Object o = new Object(){};
        registrations.put(o, null);
        return o;
    }

    public synchronized void unregister(Object o) {
        registrations.remove(o);
    }

    public static void reportError(ProtocolRepository session, String errorText, String userText) {

        showErrorDialog(session, errorText, userText);

    }

}
