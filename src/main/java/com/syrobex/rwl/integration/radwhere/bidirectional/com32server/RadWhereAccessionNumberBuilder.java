/*
 * Converts a RadWhere accession string, a list of workflow item ids, or one universal workflow
 * item id into a RadWhereAccessionNumber.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

public interface RadWhereAccessionNumberBuilder {

    public RadWhereAccessionNumber build(String radWhereAccessionNumber);

    public RadWhereAccessionNumber build(List workflowItemIds);

    public RadWhereAccessionNumber build(UniversalWorkflowItemId universalWorkflowItemId);

}
