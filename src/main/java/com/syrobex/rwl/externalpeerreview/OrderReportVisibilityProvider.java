/*
 * Decides, per workflow item, whether its order report should be shown.
 */
package com.syrobex.rwl.externalpeerreview;

import com.syrobex.datamodels.worklist.WorkflowItemId;

public interface OrderReportVisibilityProvider {
    boolean shouldShowReport(WorkflowItemId workflowItemId);
}
