/*
 * Describes the set of workflow item ids behind one RadWhere dictation and the checks that compare
 * it with single ids, collections of ids, a universal workflow item id or another dictation.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;

import java.util.Collection;

public interface RadWhereDictation {

    /**
     * Stands for no dictation: every check answers false, including containsAll on an empty
     * collection, and getItemIds gives an empty immutable list.
     */
    public static RadWhereDictation NULL_DICTATION = new RadWhereDictation() {

        @Override
        public boolean isMatching(UniversalWorkflowItemId universalWorkflowItemId) {
            return false;
        }

        @Override
        public boolean isPartiallyMatching(UniversalWorkflowItemId universalWorkflowItemId) {
            return false;
        }

        @Override
        public boolean isPartiallyMatching(RadWhereDictation radWhereDictation) {
            return false;
        }

        @Override
        public boolean isPartiallyMatching(Collection workflowItemIds) {
            return false;
        }

        @Override
        public boolean contains(WorkflowItemId workflowItemId) {
            return false;
        }

        @Override
        public boolean containsAll(Collection workflowItemIds) {
            return false;
        }

        @Override
        public ImmutableList getItemIds() {
            return ImmutableList.of();
        }

    };

    public boolean isMatching(UniversalWorkflowItemId universalWorkflowItemId);

    boolean isPartiallyMatching(UniversalWorkflowItemId workflowItemId);

    boolean isPartiallyMatching(RadWhereDictation radWhereDictation);

    boolean isPartiallyMatching(Collection workflowItemIds);

    public boolean contains(WorkflowItemId workflowItemId);

    public boolean containsAll(Collection workfowItemIds);

    /**
     * Returns an ImmutableList, so callers cannot change the ids through it.
     */
    public ImmutableList getItemIds();

}
