/*
 * Decides which open and close callbacks from RadWhere to drop: implementations record each report
 * the integration itself opened or closed and later answer whether a callback matches such a
 * record.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;

public interface RadWhereEventFilter {

    /**
     * Records nothing and ignores no event; serves as the starting filter until real filtering is
     * enabled.
     */
    static final RadWhereEventFilter NO_FILTER = new RadWhereEventFilter() {

        @Override
        public boolean shouldIgnoreOpenEvent(RadWhereDictation radWhereDictation) {
            return false;
        }

        @Override
        public boolean shouldIgnoreCloseEvent() {
            return false;
        }

        @Override
        public void registerOpenReportCall(UniversalWorkflowItemId id) {
            // nothing to do
        }

        @Override
        public void registerCloseReportCall() {
            // nothing to do

        }
    };

    public boolean shouldIgnoreOpenEvent(RadWhereDictation radWhereDictation);

    public boolean shouldIgnoreCloseEvent();

    public void registerOpenReportCall(UniversalWorkflowItemId id);

    public void registerCloseReportCall();

}
