package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.HashSet;
import java.util.Set;

/**
 * The orders linked to a workflow item: one order id for each of its linked accession numbers,
 * all of the item's patient.
 */
public final class LinkedOrders
{
    private LinkedOrders()
    {
    }

    public static Set getLinkedOrderIds(UniversalWorkflowItemId itemId)
    {
        // No linked accession numbers gives an empty set; duplicates collapse only as far as
        // SimpleOrderId's equals allows.
        Set orderIds = new HashSet();
        for (String accessionNumber : itemId.getLinkedAcccessionNumbers())
        {
            orderIds.add(new SimpleOrderId(itemId.getPatientId(), accessionNumber));
        }
        return orderIds;
    }
}
