/*
 * Wraps another BiDirectionalRadWhereFacade and passes every call through, but keeps RadWhere from
 * reporting back the integration's own actions as if the user had made them. A successful
 * openReport or closeReport is recorded in the current event filter. The listener installed
 * through setListener checks that filter and drops the matching reportOpened or reportClosed
 * callback instead of forwarding it. The filter starts as NO_FILTER, which records and ignores
 * nothing, and is replaced with a fresh recording filter each time setListener runs, so calls made
 * before the first setListener are never filtered.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.BiDirectionalRadWhereListener;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;

import java.util.Collection;

public class FilteredBiDirectionalRadWhere implements BiDirectionalRadWhereFacade {

    private final BiDirectionalRadWhereFacade mDelegate;
    /**
     * Not final because setListener swaps it. The wrapping listener reads this field at callback
     * time, so it uses the latest filter.
     */
    private RadWhereEventFilter mFilter;

    public FilteredBiDirectionalRadWhere(BiDirectionalRadWhereFacade delegate) {
        this.mDelegate = delegate;
        this.mFilter = RadWhereEventFilter.NO_FILTER;
    }

    @Override
    public void load() throws RadWhereException {
        this.mDelegate.load();
    }

    @Override
    public void login(String userName, String password) throws RadWhereException {
        this.mDelegate.login(userName, password);
    }

    @Override
    public void logout() throws RadWhereException {
        this.mDelegate.logout();
    }

    @Override
    public boolean openReport(UniversalWorkflowItemId id) throws RadWhereException {
        // Records only when the delegate reports success; a failed or throwing open leaves nothing
        // to ignore.
        boolean openReport = this.mDelegate.openReport(id);
        if (openReport) {
            BiDirectionalRadWhereUtilities.printTrace("Report was opened successfully in Radwhere: " + id); //$NON-NLS-1$
            this.mFilter.registerOpenReportCall(id);
        }
        return openReport;
    }

    @Override
    public boolean closeReport(boolean sign) throws RadWhereException {
        // Same rule as openReport: only a successful close is recorded, whether or not it signed.
        boolean closeReport = this.mDelegate.closeReport(sign);
        if (closeReport) {
            BiDirectionalRadWhereUtilities.printTrace("Report closed successfully in RadWhere "); //$NON-NLS-1$
            this.mFilter.registerCloseReportCall();
        }
        return closeReport;
    }

    @Override
    public boolean isMinimized() throws RadWhereException {
        return this.mDelegate.isMinimized();
    }

    @Override
    public void minimize() throws RadWhereException {
        this.mDelegate.minimize();
    }

    @Override
    public void maximize() throws RadWhereException {
        this.mDelegate.maximize();
    }

    @Override
    public RadWhereDictation getCurrentRadWhereDictation() {
        return this.mDelegate.getCurrentRadWhereDictation();
    }

    @Override
    public void setListener(final BiDirectionalRadWhereListener listener) {
        // The wrapper is built before the delegate receives it, and its instance initializer
        // replaces mFilter, discarding any records made earlier.
        this.mDelegate.setListener(new BiDirectionalRadWhereListener() {

            private final BiDirectionalRadWhereListener mDelegateListener;
            {
                this.mDelegateListener = listener;
                enableBroadcastIRadWhereEventFiltering();
            }

            @Override
            public void userLoggedIn(String userName) {
                this.mDelegateListener.userLoggedIn(userName);

                BiDirectionalRadWhereUtilities
                        .printTrace("userLoggedIn() callback received. This means that the \"Broadcast IRadwhere Event\" configuration must be enabled on the PS360 server."); //$NON-NLS-1$

            }

            @Override
            public void userLoggedOut(String userName) {
                this.mDelegateListener.userLoggedOut(userName);
            }

            @Override
            public void reportOpened(String userName, RadWhereDictation dictation, int radWhereMaximizedStatus, Boolean readOnly,
                    String accessionNumber, String visitNumber) {
                BiDirectionalRadWhereUtilities.printTrace("reportOpened() callback for " + dictation); //$NON-NLS-1$
                // The check consumes the record, so only one callback per recorded open is
                // dropped; opens the user makes have no record and pass through.
                if (mFilter.shouldIgnoreOpenEvent(dictation)) {
                    BiDirectionalRadWhereUtilities.printTrace("Ignoring reportOpened() event due to Broadcast IRadwhere configuration"); //$NON-NLS-1$
                } else {
                    this.mDelegateListener.reportOpened(userName, dictation, radWhereMaximizedStatus, readOnly, accessionNumber, visitNumber);
                }
            }

            @Override
            public void reportClosed(String userName, RadWhereDictation dictation, int radWhereMaximizedStatus, Boolean readOnly,
                    String accessionNumber, String visitNumber) {
                BiDirectionalRadWhereUtilities.printTrace("reportClosed() callback for " + dictation); //$NON-NLS-1$

                // Close records carry no dictation, so any reportClosed consumes a pending close
                // record whatever dictation it reports.
                if (mFilter.shouldIgnoreCloseEvent()) {
                    BiDirectionalRadWhereUtilities.printTrace("Ignoring reportClosed() event due to Broadcast IRadwhere configuration"); //$NON-NLS-1$
                } else {
                    this.mDelegateListener.reportClosed(userName, dictation, radWhereMaximizedStatus, readOnly, accessionNumber, visitNumber);
                }
            }

            @Override
            public void accessionNumbersChanged(RadWhereDictation dictation) {
                this.mDelegateListener.accessionNumbersChanged(dictation);
            }
        });

    }

    /**
     * A new filter object each time, so pending records in the previous filter are lost.
     */
    private void enableBroadcastIRadWhereEventFiltering() {
        this.mFilter = new BroadcastIRadWhereEventFilterImpl();
        BiDirectionalRadWhereUtilities.printTrace("Filtering of Broadcast IRadWhere events enabled"); //$NON-NLS-1$
    }

    @Override
    public boolean addAccessionNumbers(Collection accessionsAndVisits) throws RadWhereException {
        return this.mDelegate.addAccessionNumbers(accessionsAndVisits);
    }

    @Override
    public boolean removeAccessionNumbers(Collection accessionsAndVisits) throws RadWhereException {
        return this.mDelegate.removeAccessionNumbers(accessionsAndVisits);
    }

    @Override
    public boolean isReportOpen() {
        return this.mDelegate.isReportOpen();
    }

}
