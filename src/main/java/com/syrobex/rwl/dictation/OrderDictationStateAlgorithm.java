/*
 * Interface that computes an order's dictation state from a worklist order and an addendum
 * workflow item id.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;

public interface OrderDictationStateAlgorithm
{
    OrderDictationState computeOrderDictationStateFromOrder(WorklistOrder worklistOrder, UniversalWorkflowItemId addendumWorkflowItemId);
}
