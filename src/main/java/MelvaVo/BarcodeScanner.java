package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.worklist.integration.WorklistFeatureAdapter;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

/**
 * Provides methods to enable and disable barcode scanning functionality from
 * the user interface.
 */
public class BarcodeScanner {

    /**
     * A scan is abandoned when the gap since the last typed character, or since the start, exceeds
     * this.
     */
    private static final long BARCODE_TIMEOUT_MS = 500;

    // Listen for key events and load the associated patient.
    private static AWTEventListener barcodeListener;

    private BarcodeScanner() {
    }

    /**
     * Enables barcode scanning on the user interface for the barcode
     * capabilities supported by the given worklist feature provider.
     * 
     * @param provider
     *            Provider used to look up the patient of a scanned accession.
     */
    public static void enable(final WorklistFeatureAdapter provider, final ProtocolRepository eventBus, final Component context) {
        DebugManager.getDefault().printTrace("Barcode scan is enabled");
        // Removing first stops repeated enable calls from stacking listeners. Toolkit ignores a
        // null listener here.
        Toolkit.getDefaultToolkit().removeAWTEventListener(barcodeListener);
        barcodeListener = createListener(provider, eventBus, context);
        Toolkit.getDefaultToolkit().addAWTEventListener(barcodeListener, AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Disables the barcode scanning feature on the user interface.
     */
    public static void disable() {
        DebugManager.getDefault().printTrace("Barcode scan is disabled");
        Toolkit.getDefaultToolkit().removeAWTEventListener(barcodeListener);
        barcodeListener = null;
    }

    private static AWTEventListener createListener(final WorklistFeatureAdapter provider, final ProtocolRepository eventBus, final Component context) {
        return new AWTEventListener() {

            // State machine: Ctrl+G starts a scan, typed characters are collected, and a second
            // Ctrl+G ends it.
            private boolean scanning;

            private long lastKeyTime;

            private boolean suppressNext;

            private StringBuffer scanBuffer = new StringBuffer();

            @Override
            public void eventDispatched(AWTEvent e) {
                KeyEvent keyEvent = (KeyEvent) e;
                // Swallow the event that follows the start or end key.
                if (suppressNext) {
                    suppressNext = false;
                    keyEvent.consume();
                    return;
                }

                if (scanning) {
                    long currentTime = System.currentTimeMillis();
                    long elapsedMilliseconds = currentTime - lastKeyTime;
                    // On timeout the current key is not consumed and passes through normally. The
                    // buffer is cleared only when the next scan starts.
                    if (elapsedMilliseconds > BARCODE_TIMEOUT_MS) {
                        DebugManager.getDefault().printTrace("Barcode scan failed");
                        scanning = false;
                        return;
                    }

                    // Every event during a scan is consumed, so scanned characters never reach the
                    // focused component.
                    keyEvent.consume();
                    // A Ctrl+G pair with nothing typed between still looks up an empty accession.
                    if (isTerminator(keyEvent)) {
                        String input = scanBuffer.toString();
                        DebugManager.getDefault().printTrace("Barcode scanned input: " + input);
                        scanning = false;

                        // The event after the end key must be suppressed.
                        suppressNext = true;
                        openAccession(provider, eventBus, context, input);
                    } else if (keyEvent.getID() == KeyEvent.KEY_TYPED) {
                        lastKeyTime = System.currentTimeMillis();
                        scanBuffer.append(keyEvent.getKeyChar());
                    }
                } else {// Not scanning
                    if (isTerminator(keyEvent)) {
                        // While the bus is busy the Ctrl+G passes through unconsumed and no scan
                        // starts.
                        if (eventBus.isLocked()) {
                            return;
                        }

                        DebugManager.getDefault().printTrace("Barcode scan started");
                        suppressNext = true;
                        scanning = true;
                        keyEvent.consume();
                        lastKeyTime = System.currentTimeMillis();
                        scanBuffer.setLength(0);
                    }
                }
            }
        };
    }

    private static void lookupAndOpen(final WorklistFeatureAdapter provider, final ProtocolRepository eventBus, final Component context,
            final String accession) {
        // The lookup runs through CallableUtilities, and its result is handled through
        // EVENT_THREAD_INVOKER, so the dialog and the load happen there.
        CallableUtilities.<String> execute(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return provider.getPatientId(accession);
            }
        }, new CallAdapter<String>() {
            @Override
            public void handleSuccess(String patientId) {
                // A null patient ID means the accession was not found. An error is shown and
                // nothing is loaded.
                if (patientId == null) {
                    JOptionPane.showMessageDialog(context, 
                                                  "Failed to find order with acc#: " + accession,
                                                  null, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                WorklistLoader.load(patientId, accession, eventBus, "", WorklistLoadType.UNKNOWN_INTENTION);
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    private static boolean isTerminatorKey(KeyEvent e) {
        // The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+G does not match.
        return (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_G && e.getModifiers() == KeyEvent.CTRL_MASK);
    }

    /**
     * Checks whether the key event is the Ctrl+G press that starts and ends a
     * barcode.
     * 
     * @param event
     *            Key event to check.
     * @return true if the given key event represents the terminator.
     */
    public static boolean isTerminator(KeyEvent event) {
        return isTerminatorKey(event);
    }

    /**
     * Opens an accession through study loading request.
     * 
     * @param provider
     *            Worklist feature provider.
     * @param eventBus
     *            Event bus to provide the request through.
     * @param accession
     *            Scanned accession number.
     */
    public static void openAccession(WorklistFeatureAdapter provider, final ProtocolRepository eventBus, final Component context, String accession) {
        lookupAndOpen(provider, eventBus, context, accession);
    }
}
