package MelvaVo;

import java.util.EventObject;

/**
 * Sent by the DICOM storage service at intervals to show that it is running.
 */
public class KeepAliveEvent extends EventObject {
    /**
     * Carries no data: listeners care only that it arrived.
     */
    public KeepAliveEvent(Object source) {
        super(source);
    }
}
