package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printDebug;
import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printTrace;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.radwhere.bidirectional.RadWhereException;

import ezjcom.JComException;
import ezjcom.JComVariant;

import java.util.Collection;

/**
 * This class represents all the low level logic attached to the RadWhere COM object.
 * 
 * Note: Terminology: In RadWhere a procedure is called an order and an order is called a case.
 */
public class BiDirectionalRadWhereCOMObject extends AbstractCom32ServerObject {

    /**
     * The three GUIDs identify the RadWhere COM class, its dispatch interface and its event
     * interface; all method and property names below are resolved against that interface.
     */
    public static final String RADWHERE_COCLASS_IDD = "{C1FA1A92-068C-411F-BF7F-66DE29F51A22}";
    public static final String RADWHERE_INTERFACE_IID = "{4DD0A875-51C0-4A13-963E-C3037B439F7E}";
    public static final String RADWHERE_EVENT_IDD = "{7619BB10-AF36-49F3-93EC-4CC87CB12663}";

    private final RadWhereAccessionNumberBuilder mRadWhereAccessionNumberBuilder;

    /**
     * The event handler is handed to the COM bridge so RadWhere callbacks reach it; this object
     * only issues calls.
     */
    public BiDirectionalRadWhereCOMObject(BiDirectionalRadWhereCOMEventHandler eventListener,
        RadWhereAccessionNumberBuilder radWhereAccessionNumberBuilder) {
        super(RADWHERE_COCLASS_IDD, RADWHERE_INTERFACE_IID, eventListener);
        mRadWhereAccessionNumberBuilder = radWhereAccessionNumberBuilder;
    }

    /**
     * Starts RadWhere, the listening for Radwhere events is done by BiDirectionalRadWhereCOMEventHandler.
     * 
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public boolean start() throws RadWhereException {
        try {
            // The boolean comes straight from RadWhere's Start method; a failure to launch
            // surfaces as JComException instead of false.
            boolean started = invokeMethod("Start").getBoolean();
            printTrace("RadWhereCOMInvoker: start done: " + started);
            return started;
        } catch (JComException e) {
            // Catch when PowerScribe/RadWhere cannot be started.
            throw new RadWhereException("Error calling start()", e);
        }
    }

    /**
     * Stops RadWhere.
     * 
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public void stop() throws RadWhereException {
        try {
            invokeMethod("Stop");
            printTrace("RadWhereCOMInvoker: stopped");
        } catch (JComException e) {
            // Catch when PowerScribe/RadWhere cannot be stopped.
            throw new RadWhereException("Error calling stop()", e);
        }
    }

    /**
     * Logs a user at the PowerScribe/RadWhere site.
     * 
     * @param username
     *            The user that is logging in.
     * @param password
     *            The password that authenticates the user.
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public boolean login(String username, String password) throws RadWhereException {
        try {
            // Username and password go to RadWhere as two string variants in this order; the
            // returned boolean is passed through unchanged.
            boolean synchMode = invokeMethod("Login", new JComVariant(username), new JComVariant(password)).getBoolean();

            printTrace("RadWhereCOMInvoker: Login done for [" + username + "], result: " + synchMode);
            return synchMode;

        } catch (JComException e) {
            throw new RadWhereException("Error calling login()", e);
        }
    }

    /**
     * Logs out the current user known by PowerScribe/RadWhere.
     * 
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public void logout() throws RadWhereException {
        try {
            invokeMethod("Logout");
            printTrace("RadWhereCOMInvoker: Logged out");
        } catch (JComException e) {
            throw new RadWhereException("Error calling logout()", e);
        }
    }

    /**
     * Opens a RadWhere report.
     * 
     * @param workflowItemId
     *            The workflow item whose accession number will be opened
     * @return the result of the OpenReport call; false if the workflow item could not be fully resolved.
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public boolean openReport(UniversalWorkflowItemId workflowItemId) throws RadWhereException {

        // Resolution happens before any COM call, so an item that maps to no order, to several
        // candidates or to nothing at all returns false without touching RadWhere.
        RadWhereAccessionNumber radWhereAccessionNumber = mRadWhereAccessionNumberBuilder.build(workflowItemId);
        if (!radWhereAccessionNumber.isFullyResolved()) {
            return false;
        }

        printTrace("RadWhereCOMInvoker: Opening a report [" + radWhereAccessionNumber.getRadWhereAccessionString() + "]");
        // OpenReport takes two arguments; the first is left as an empty string and only the
        // accession string is meaningful here.
        try {
            // Called with an empty jargon and the accession numbers only.
            return invokeMethod("OpenReport", new JComVariant(""), new JComVariant(radWhereAccessionNumber.getRadWhereAccessionString()))
                .getBoolean();
        } catch (JComException e) {
            throw new RadWhereException("Error calling openReport()", e);
        }
    }

    /**
     * Closes the current open report.
     * 
     * @param signReport
     *            indicates if the report should be signed or not.
     * @param preliminaryReport
     *            indicates if the report is preliminary or not.
     * @return true if a report was closed successfully; false otherwise.
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public boolean closeReport(boolean signReport, boolean preliminaryReport) throws RadWhereException {

        try {
            printTrace("RadWhereCOMInvoker: Closing current report, signed[" + signReport + "] preliminary["
                + preliminaryReport + "]");
            // Argument order matters: sign flag first, then preliminary flag, matching the
            // CloseReport signature.
            return invokeMethod(
                "CloseReport",
                new JComVariant(signReport),
                new JComVariant(preliminaryReport))
                    .getBoolean();
        } catch (JComException e) {
            throw new RadWhereException("Error calling closeReport()", e);
        }
    }

    /**
     * Provides access to querying PowerScribe/RadWhere on whether it is minimized or not.
     * 
     * @return true if PowerScribe/RadWhere is minimized; false otherwise.
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public boolean isMinimized() throws RadWhereException {

        try {
            return getProperty("Minimized").getBoolean();
        } catch (JComException e) {
            // Catch any PowerScribe/RadWhere specific error
            throw new RadWhereException("Error calling isMinimized()", e);
        }
    }

    /**
     * Sets PowerScribe/RadWhere interface to show or hide itself.
     * 
     * @param minimize
     *            Indicates if PowerScribe/RadWhere should be minimized or not.
     * 
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public void minimize(boolean minimize) throws RadWhereException {
        try {
            // The same Minimized property is written here and read by isMinimized, so true hides
            // the window and false restores it.
            putProperty("Minimized", new JComVariant(minimize));
            printTrace("RadWhereCOMInvoker: set minimized = [" + minimize + "]");
        } catch (JComException e) {
            // Catch any PowerScribe/RadWhere specific error
            throw new RadWhereException("Error calling minimize()", e);
        }
    }

    /**
     * Retrieves the accession numbers for the current open report. Accession numbers may be separated by comma(s) if
     * more than one order is associated with the open report.
     * 
     * @return The current accession number known by PowerScribe/RadWhere.
     */
    public RadWhereAccessionNumber getCurrentRadWhereAccessionNumber() {

        // Unlike the other calls, a COM failure here is logged and turned into
        // EMPTY_ACCESSION_NUMBER instead of being thrown, so callers never see an exception.
        RadWhereAccessionNumber accNum;
        try {
            JComVariant comVariant = getProperty("AccessionNumbers");
            // RadWhere reports several orders as one comma-separated string, for example "A1,A2";
            // the builder resolves the whole string as one key.
            accNum = mRadWhereAccessionNumberBuilder.build(comVariant.getString());
        } catch (JComException e) {
            // java-com got an error:
            printDebug("RadWhereCOMInvoker: The following exception occured while retrieving the current order: "
                + e.getMessage());
            accNum = RadWhereAccessionNumber.EMPTY_ACCESSION_NUMBER;
        }

        printDebug("RadWhereCOMInvoker: getCurrentRadWhereAccessionNumber(): [" + accNum + "]");

        return accNum;
    }

    /**
     * Adds accession number(s) to the currently open dictation.
     * 
     * @param workflowItems
     *            The workflow items whose accession numbers are added to the open dictation.
     * @return The number of associated orders for the current open dictation.
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public int addAccessionNumbers(Collection workflowItems) throws RadWhereException {
        // Copying to an immutable list gives the builder a List and freezes the input; an empty
        // collection yields EMPTY_ACCESSION_NUMBER, whose string is then sent as is.
        RadWhereAccessionNumber mergedAccessionNumbers = mRadWhereAccessionNumberBuilder.build(ImmutableList.copyOf(workflowItems));

        printTrace("RadWhereCOMInvoker: Adding accession numbers: " + mergedAccessionNumbers
            + " to the current open dictation");
        try {
            // The returned int is RadWhere's count of orders now associated with the open
            // dictation, not the number just added.
            return invokeMethod(
                "AssociateOrders",
                new JComVariant(mergedAccessionNumbers.getRadWhereAccessionString())).getInt();
        } catch (JComException e) {
            throw new RadWhereException("Error calling addAccessionNumbers( "
                + mergedAccessionNumbers.getRadWhereAccessionString() + " )", e);
        }
    }

    /**
     * Dissociates accession numbers from the order list associated with the current open dictation.
     * 
     * @param workflowItems
     *            The workflow items whose accession numbers are removed from the open dictation.
     * @throws RadWhereException
     *             If any unexpected errors while interacting with PowerScribe/RadWhere.
     */
    public void removeAccessionNumbers(Collection workflowItems) throws RadWhereException {
        // Built the same way as in addAccessionNumbers, so the string sent to DissociateOrders
        // matches the one that was associated.
        RadWhereAccessionNumber mergedAccessionNumbers = mRadWhereAccessionNumberBuilder.build(ImmutableList.copyOf(workflowItems));

        printTrace("RadWhereCOMInvoker: Removing accession numbers: " + mergedAccessionNumbers
            + " from the current open dictation");
        try {
            invokeMethod("DissociateOrders", new JComVariant(mergedAccessionNumbers.getRadWhereAccessionString()));
        } catch (JComException e) {
            throw new RadWhereException("Error calling removeAccessionNumbers( "
                + mergedAccessionNumbers.getRadWhereAccessionString() + " )", e);
        }
    }

    /**
     * Determines if there is a report open based on the accession numbers property.
     * 
     * @return True if there are accession numbers, which indicates something is open.
     */
    public boolean isReportOpen() {
        try {
            JComVariant variant = getProperty("AccessionNumbers");
            // A null variant or a blank string both mean no report is open; COM errors also report
            // false.
            return variant == null ? false : !StringCheck.isStringBlank(variant.getString());
        }
        catch (JComException e) {
            DebugUtilities.printException("Unexpected exception while checking if there is a report open in BiDirectional RadWhere/PS360", e);
            return false;
        }
    }

}
