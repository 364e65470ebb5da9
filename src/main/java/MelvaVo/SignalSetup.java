package MelvaVo;

import com.syrobex.viewer.dicomstorage.event.DicomStorageSignalProtocol3;

/**
 * Prepares the DicomScp signal connection before its receiver thread reads: the signal protocol,
 * which maps each storage event to the transfer object it travels in, is built here, once.
 */
public final class SignalSetup {

    private static DicomStorageSignalProtocol3 protocol;

    private SignalSetup() {
    }

    /**
     * Synchronized and null-checked, so repeated or concurrent calls fetch the protocol instance
     * only once; later calls do nothing.
     */
    public static synchronized void initialize() {
        if (protocol == null) {
            protocol = DicomStorageSignalProtocol3.getInstance();
        }
    }
}
