package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

/**
 * Passes the patient ID and accession number of each selected order to the sender; a deselection
 * sends nothing.
 */
public class PatientAccessionOrderListener extends OrderEventListener
{
    private final AbstractMessageSender delegate;

    /**
     * Forwards selections only.
     */
    public PatientAccessionOrderListener(AbstractMessageSender delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onSelected(OrderId id)
    {
        // Sent asynchronously, so selection handling does not wait on delivery. An event without
        // an order has nothing to send.
        if (id != null)
        {
            delegate.sendAsync(id.getPatientId(), id.getAccessionNumber());
        }
    }

    /**
     * Deselection is ignored.
     */
    @Override
    public void onDeselected(OrderId id)
    {
    }
}
