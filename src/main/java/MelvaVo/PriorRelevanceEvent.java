package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

import java.util.EventObject;

/**
 * Tells that a series of a patient's prior order has been found relevant: the series, the patient
 * it belongs to and the order it was found for.
 */
public class PriorRelevanceEvent extends EventObject {
    private final String seriesUid;
    private final String patientId;
    private final OrderId orderId;

    public PriorRelevanceEvent(Object source, String seriesUid, String patientId, OrderId orderId) {
        // EventObject rejects a null source with IllegalArgumentException; the other values are
        // stored unchecked and may be null.
        super(source);
        this.seriesUid = seriesUid;
        this.patientId = patientId;
        this.orderId = orderId;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getPatientId() {
        return patientId;
    }

    public OrderId getOrderId() {
        return orderId;
    }
}
