package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.Set;

/**
 * A viewer component told of new relevant prior orders of a worklist item (the set of prior
 * worklist order ids), as WorkflowViewerSystem hands them on from the worklist.
 */
public interface PriorOrderReceiver {

    /**
     * relevantPriorItems is a raw Set, so its element type is not checked at compile time.
     */
    void handleNewPriorOrders(UniversalWorkflowItemId workflowItem, Set relevantPriorItems);
}
