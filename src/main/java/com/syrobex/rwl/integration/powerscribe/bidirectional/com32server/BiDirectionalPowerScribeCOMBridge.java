/*
 * Adapts PowerscribeBridgeInterface onto a PowerScribeCOMInvoker, with a
 * PowerscribePostFixStripper translating accession numbers at the boundary. Numbers going to
 * PowerScribe are first passed through stripPostFix. Lookups that return report unique IDs then
 * record those IDs with both the stripped and the original numbers via addToCache. Accession
 * numbers read back are run through applyPostFix with the report's unique ID. Report fields are
 * fetched through the generic getReportInfo with a ReportColumn and cast to the type each method
 * returns. The remaining methods pass straight through to the invoker.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional.com32server;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeBridgeInterface;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeErrorCodes;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeException;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportColumn;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportText;
import com.syrobex.lib.integrations.dictation.powerscribe.UserProfileType;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;

public class BiDirectionalPowerScribeCOMBridge
        implements PowerscribeBridgeInterface {
    /**
     * Translates between caller-side accession numbers and the form sent to PowerScribe; shared by
     * every method that handles accession numbers.
     */
    private final PowerscribePostFixStripper mPostFixStripper;
    private final PowerScribeCOMInvoker mPowerScribeInvoker;

    public BiDirectionalPowerScribeCOMBridge(
            PowerscribePostFixStripper postFixStripper,
            PowerScribeCOMInvoker powerScribeInvoker) {
        // Null collaborators are rejected here, so construction fails at once instead of at the
        // first delegated call.
        mPostFixStripper = Preconditions.checkNotNull(postFixStripper);
        mPowerScribeInvoker = Preconditions.checkNotNull(powerScribeInvoker);
    }

    @Override
    public void load() {
        mPowerScribeInvoker.load();
    }

    @Override
    public void login(String user, String passwd, String lic) throws PowerscribeException {
        mPowerScribeInvoker.login(user, passwd, lic);
    }

    @Override
    public void logoff() throws PowerscribeException {
        mPowerScribeInvoker.logoff();
    }

    @Override
    public ImmutableSet accessionToUniqueID(String accNum) throws PowerscribeException {
        // Strip, query, then cache: addToCache receives the returned IDs together with both the
        // stripped and the original number, so the query must finish before the mapping is
        // recorded.
        PowerscribeAccessionNumber strippedAccNum = mPostFixStripper.stripPostFix(accNum);
        ImmutableSet uids = mPowerScribeInvoker.accessionToUniqueID(strippedAccNum);
        mPostFixStripper.addToCache(uids, strippedAccNum, accNum);
        return uids;
    }

    @Override
    public void closeCurrentReport() throws PowerscribeException {
        mPowerScribeInvoker.closeCurrentReport();
    }

    @Override
    public void completeCurrentReport() throws PowerscribeException {
        mPowerScribeInvoker.completeCurrentReport();
    }

    @Override
    public PowerscribeDictation createNewReport(boolean forceCreate, String[] accessionNumbers) throws PowerscribeException {
        // The array overload yields a list of stripped numbers, and the single created report ID
        // is cached against that list and the original array.
        ImmutableList strippedAccNums = mPostFixStripper.stripPostFix(accessionNumbers);
        int uid = mPowerScribeInvoker.createNewReport(forceCreate, strippedAccNums);
        mPostFixStripper.addToCache(uid, strippedAccNums, accessionNumbers);
        // The returned dictation links the caller's original, unstripped accession numbers, not
        // the stripped ones sent to PowerScribe.
        return new PowerscribeDictation(uid, OrderLinkingUtilities.createLinkedOrders(accessionNumbers));
    }

    @Override
    public void deleteReport(int report_id) throws PowerscribeException {
        mPowerScribeInvoker.deleteReport(report_id);
    }

    @Override
    public void disableUiElements() throws PowerscribeException {
        mPowerScribeInvoker.disableUiElements();
    }

    @Override
    public void editReport(int uid) throws PowerscribeException {
        mPowerScribeInvoker.editReport(uid);
    }

    @Override
    public int getCurrentAudioLength() throws PowerscribeException {
        return mPowerScribeInvoker.getCurrentAudioLength();
    }

    @Override
    public int getCurrentReport() throws PowerscribeException {
        return mPowerScribeInvoker.getCurrentReport();
    }

    @Override
    public int getCurrentUserId() throws PowerscribeException {
        return mPowerScribeInvoker.getCurrentUserId();
    }

    @Override
    public int getIsVisible() throws PowerscribeException {
        return mPowerScribeInvoker.getIsVisible();
    }

    @Override
    public String getPatientId(int uid) throws PowerscribeException {
        // getReportInfo returns a plain object whose type depends on the column; if the MRN column
        // held a non-String value this cast would throw ClassCastException.
        String mrn = (String) mPowerScribeInvoker.getReportInfo(uid, ReportColumn.MRN_PARAMETER_ID);
        DebugUtilities.printDebug("PowerScribe patient Id is: " + mrn);
        return mrn;
    }

    @Override
    public String getReportState(int uid) throws PowerscribeException {
        String state = (String) mPowerScribeInvoker.getReportInfo(uid, ReportColumn.STATE_PARAMETER_ID);
        DebugUtilities.printDebug("PowerScribe report state is: " + state);
        return state;
    }

    @Override
    public String getLeadingAccessionNumber(int uid) throws PowerscribeException {
        String accNum;
        try {
            accNum = (String) mPowerScribeInvoker.getReportInfo(uid, ReportColumn.PON_PARAMETER_ID);
            DebugUtilities.printDebug("PowerScribe report Primary Order Number: "+ accNum);
            // A blank primary order number returns null instead of being passed to applyPostFix.
            if (StringCheck.isStringBlank(accNum)) {
                return null;
            }
            return mPostFixStripper.applyPostFix(uid, accNum);
        } catch (PowerscribeException e) {
            // A missing-or-deleted-report error is turned into a null result, the same as a blank
            // number; any other PowerscribeException is rethrown unchanged.
            if ((long) (int) e.getErrorCode() == PowerscribeErrorCodes.MISSING_OR_DELETED_REPORT.getErrorCode()) {
                return null;
            }
            throw e;
        }
    }

    @Override
    public boolean isAddendum(int uid) throws PowerscribeException {
        // The cast to Boolean is unboxed into a boolean, so a null value from getReportInfo would
        // throw NullPointerException.
        boolean addendum = (Boolean) mPowerScribeInvoker.getReportInfo(uid, ReportColumn.IS_ADDENDUM_PARAMETER_ID);
        DebugUtilities.printDebug("PowerScribe isAddendum(" + uid + ") = " + addendum);
        return addendum;
    }

    @Override
    public ReportText getReportText(int uid) throws PowerscribeException {
        return mPowerScribeInvoker.getReportText(uid);
    }

    @Override
    public ImmutableSet getReportsByAccessionNumber(String accessionNumber) throws PowerscribeException {
        // Same strip, query and cache order as accessionToUniqueID, keyed by the original number
        // the caller passed.
        PowerscribeAccessionNumber strippedAccNum = mPostFixStripper.stripPostFix(accessionNumber);
        ImmutableSet uids = mPowerScribeInvoker.getReportsByAccessionNumber(strippedAccNum);
        mPostFixStripper.addToCache(uids, strippedAccNum, accessionNumber);
        return uids;
    }

    @Override
    public void hide() throws PowerscribeException {
        mPowerScribeInvoker.hide();
    }

    @Override
    public void saveCurrentReport() throws PowerscribeException {
        mPowerScribeInvoker.saveCurrentReport();
    }

    @Override
    public void show() throws PowerscribeException {
        mPowerScribeInvoker.show();
    }

    @Override
    public ImmutableSet uniqueIDToAccession(int uid) throws PowerscribeException {
        // The invoker's collection is converted to a String array so the array overload of
        // applyPostFix can restore the numbers for this report ID. Copying the result into an
        // ImmutableSet drops any duplicates produced after the postfix is applied.
        String[] accNums = (String[]) mPowerScribeInvoker.uniqueIDToAccession(uid).toArray(new String[0]);
        return ImmutableSet.copyOf(mPostFixStripper.applyPostFix(uid, accNums));
    }

    @Override
    public String getSignatorId(int uid) throws PowerscribeException {
        // Same getReportInfo pattern as the other field getters: the signator column is cast to
        // String and logged before being returned.
        String signatorId = (String) mPowerScribeInvoker.getReportInfo(uid, ReportColumn.SIGNATOR_ID_PARAMETER_ID);
        DebugUtilities.printDebug("PowerScribe signator id is: " + signatorId);
        return signatorId;
    }

    @Override
    public void setUserProfile(UserProfileType type, boolean value) throws PowerscribeException {
        // Profile settings carry no accession numbers, so both setUserProfile and getUserProfile
        // pass straight through without the stripper.
        mPowerScribeInvoker.setUserProfile(type, value);
    }

    @Override
    public boolean getUserProfile(UserProfileType type) throws PowerscribeException {
        return mPowerScribeInvoker.getUserProfile(type);
    }
}
