/*
 * Contract for turning a RadWhere accession string into workflow item ids.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

public interface WorkflowItemIdsResolver {
    public WorkflowItemIdResolutionResult resolveWorkflowItemIds(String radWhereAccessionNumber);
}
