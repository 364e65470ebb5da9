/*
 * Immutable event pairing a dataset key with the order id it belongs to.
 */
package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

import java.util.EventObject;

/**
 * Event carrying a dataset together with the order it belongs to.
 */
public class OrderDatasetEvent extends EventObject
{
    private final OrderId orderId;
    private final DatasetKey dataset;

    /**
     * A null source is rejected by EventObject with IllegalArgumentException.
     */
    public OrderDatasetEvent(Object source, DatasetKey dataset, OrderId orderId) {
        super(source);
        this.dataset = dataset;
        this.orderId = orderId;
    }

    public DatasetKey getDataset() {
        return dataset;
    }

    public OrderId getOrderId() {
        return orderId;
    }
}
