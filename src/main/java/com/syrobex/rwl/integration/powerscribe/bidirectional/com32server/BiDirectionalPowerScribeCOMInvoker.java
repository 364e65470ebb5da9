/*
 * Adapts the PowerScribe dictation COM server to the PowerScribeCOMInvoker interface by calling
 * named COM methods and properties through the inherited connect, invokeMethod, getProperty and
 * disconnect. Arguments are wrapped in JComVariant, and replies are unpacked into ints, strings,
 * booleans, immutable sets or TypeBinding values. The connection is the only shared state, and the
 * superclass holds it, since this class keeps only constants. load connects, login sends
 * Initialize and then Login, report operations follow, and logoff sends Logout and then
 * disconnects. Reports are addressed by an int id, which createNewReport obtains by reading the
 * CurrentReport property after creating the report.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional.com32server;

import StringUtilities.StringJoin;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.lib.com32bridge.Com32BridgeUtilities;
import com.syrobex.lib.com32bridge.ComVariantParseException;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeException;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportColumn;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportText;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportTextType;
import com.syrobex.lib.integrations.dictation.powerscribe.UIComponentType;
import com.syrobex.lib.integrations.dictation.powerscribe.UserProfileType;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.util.typebinding.TypeBinding;

import ezjcom.JComException;
import ezjcom.JComVariant;

import java.util.List;
import java.util.Set;

/**
 * Wraps the PowerScribe COM server; each call invokes a named COM method and turns a JComException
 * into a PowerscribeException carrying the COM status code.
 */
public class BiDirectionalPowerScribeCOMInvoker extends AbstractCom32ServerObject implements PowerScribeCOMInvoker {

    /**
     * COM boolean convention: true is -1 and false is 0, so booleans are sent as these ints rather
     * than Java booleans in most calls.
     */
    private static final int TRUE = -1;
    private static final int FALSE = 0;
    /**
     * The class and invoker interface identifiers go to the superclass constructor, together with
     * the event listener.
     */
    public static final String CO_CLASS_ID = "{9C88D343-EEC5-4D6B-8900-5CE57DAB47B1}";
    public static final String INVOKER_INTERFACE_ID = "{E9795F99-C6E6-4179-8587-3B402B0A538B}";
    public static final String LISTENER_INTERFACE_ID = "{C747E191-D8A3-483B-92F4-444AA14D8B62}";

    /**
     * No connection is opened here, because connect is called from load.
     */
    public BiDirectionalPowerScribeCOMInvoker(BiDirectionalPowerScribeCOMServerEventListener listener) {
        super(CO_CLASS_ID, INVOKER_INTERFACE_ID, listener);
    }

    // Connects to PowerScribe; a failure is only logged
    @Override
    public void load() {
        try {
            connect();
        } catch (JComException e) {
            DebugUtilities.printException("Could not connect to PowerScribe.", e);
        }
    }

    @Override
    public void login(final String loginString, final String user, final String password) throws PowerscribeException {
        try {
            // The login string goes to Initialize before Login is attempted. A failure in either
            // call leaves the try block, so Login is never sent after a failed Initialize.
            invokeMethod("Initialize", new JComVariant(loginString));
            DebugUtilities.printTrace("PowerScribe is initialized.");
            // The third argument is passed as a Java boolean, unlike the TRUE/FALSE ints used
            // elsewhere.
            invokeMethod("Login", new JComVariant(user), new JComVariant(password), new JComVariant(false));
            DebugUtilities.printTrace("Login to PowerScribe is successful.");
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not login to PowerScribe", comEx.getComStatusCode());
        }

    }

    @Override
    public void logoff() throws PowerscribeException {
        try {
            // Logout is sent first. If it throws, disconnect is skipped and only the COM status
            // code is carried out in the exception.
            invokeMethod("Logout");
            DebugUtilities.printTrace("PowerScribe Logged out.");
            disconnect();
            DebugUtilities.printTrace("PowerScribe logoff successful.");
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not logoff to PowerScribe", comEx.getComStatusCode());
        }
    }

    @Override
    public ImmutableSet<Integer> accessionToUniqueID(PowerscribeAccessionNumber accessionNumber) throws PowerscribeException {
        try {
            JComVariant result = invokeMethod("AccessionToUniqueID", new JComVariant(accessionNumber.getAccessionNumber()));
            // Example: a reply holding [7, 7, 9] yields the set {7, 9}, because the builder drops
            // repeats. An empty array returns the shared empty set without building one.
            int[] uniqueIds = Com32BridgeUtilities.extractIntArray(result);
            if (uniqueIds.length == 0) {
                return ImmutableSet.of();
            }
            ImmutableSet.Builder<Integer> immutableSetBuilder = ImmutableSet.builder();
            for (final int uniqueId : uniqueIds) {
                immutableSetBuilder.add(uniqueId);
            }
            return immutableSetBuilder.build();
        } catch (ComVariantParseException comVarEx) {
            throw new PowerscribeException("Could not fetch PowerScribe unique ID for accesion: " + accessionNumber, comVarEx);
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not fetch PowerScribe unique ID for accesion: " + accessionNumber, comEx.getComStatusCode());
        }
    }

    @Override
    public void closeCurrentReport() throws PowerscribeException {
        try {
            invokeMethod("CloseCurrentReport");
            DebugUtilities.printDebug("Closing PowerScribe report successful.");
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not close PowerScribe report.", comEx.getComStatusCode());
        }
    }

    @Override
    public void completeCurrentReport() throws PowerscribeException {
        try {
            invokeMethod("DoneCurrentReport", new JComVariant(0));
            DebugUtilities.printDebug("Completing current PowerScribe report successful.");
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not complete current PowerScribe report", comEx.getComStatusCode());
        }
    }

    @Override
    public int createNewReport(final boolean addendum, final List accessionNumbers) throws PowerscribeException {
        try {
            // Accession objects are reduced to their number strings, and the target array is
            // presized from the input list before being sent as the first CreateNewReport
            // argument.
            String extractedNumbers[] = (String[]) PowerscribeAccessionNumber.extractAllAccessionNumbers(accessionNumbers)
                    .toArray(new String[accessionNumbers.size()]);
            // The report ID is not returned by CreateNewReport itself; it is read back afterwards
            // from the CurrentReport property.
            invokeMethod("CreateNewReport", new JComVariant(extractedNumbers), new JComVariant("0"),
                    new JComVariant(addendum ? TRUE : FALSE));
            DebugUtilities.printDebug("New PowerScribe report created (" + StringJoin.arrayJoin(extractedNumbers, ",") + ", addendum=" + addendum
                    + ")");
            // getCurrentReport throws PowerscribeException rather than JComException, so if
            // reading the id fails, the caller sees the property-read message and not this
            // method's create message.
            return getCurrentReport();
        } catch (JComException comEx) {
            // The message joins the original accession objects passed in, not the extracted
            // strings.
            throw new PowerscribeException("Could not create new report:" + StringJoin.collectionJoin(accessionNumbers, ","),
                    comEx.getComStatusCode());
        }
    }

    @Override
    public int getCurrentReport() throws PowerscribeException {
        // CurrentReport is read by the enum constant's name, and getInt turns the variant into the
        // report id. The same read-and-log pattern serves audio length, current user and
        // visibility further down.
        int powerscribeCurrentReport = getPowerScribeProperty(PowerscribeProperty.CurrentReport).getInt();
        DebugUtilities.printDebug("Current PowerScribe report is: " + powerscribeCurrentReport);
        return powerscribeCurrentReport;
    }

    @Override
    public void deleteReport(final int mroId) throws PowerscribeException {
        try {
            // The report is identified by the same int id that createNewReport and
            // getCurrentReport return.
            invokeMethod("DeleteReport", new JComVariant(mroId), new JComVariant(0));
            DebugUtilities.printTrace("Deleted PowerScribe report(" + mroId + ") successfully.");
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not delete report:" + mroId, comEx.getComStatusCode());
        }
    }

    @Override
    public void disableUiElements() throws PowerscribeException {
        // Each call throws on its own, so if one fails, the components after it are left unchanged
        // and the success line is not logged. AUTO_NEXT goes through the user profile, while the
        // three buttons go through SetEnableUiComponent.
        setUserProfile(UserProfileType.AUTO_NEXT, false);
        setEnableUIComponent(UIComponentType.LOG_OFF, false);
        setEnableUIComponent(UIComponentType.NEW_REPORT, false);
        setEnableUIComponent(UIComponentType.DELETE_REPORT, false);
        DebugUtilities.printDebug("Disable PowerScribe ui elements is successful.");
    }

    @Override
    public void editReport(final int mroId) throws PowerscribeException {
        try {
            // mroId must be a report id known to PowerScribe, such as one returned by
            // createNewReport or getReportsByAccessionNumber.
            invokeMethod("EditReport", new JComVariant(mroId));
            DebugUtilities.printDebug("Edit PowerScribe report is successful.");
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not edit PowerScribe report:" + mroId, comEx.getComStatusCode());
        }
    }

    @Override
    public ReportText getReportText(int mroID) throws PowerscribeException {
        String text;
        ReportTextType type;
        try {
            // Text and type come from two separate COM calls made in this order. If the second
            // fails, the text already fetched is discarded and only the status code is reported.
            JComVariant reportText = invokeMethod("GetReportText", new JComVariant(mroID));
            JComVariant reportTextType = invokeMethod("GetReportTextType", new JComVariant(mroID));

            text = reportText.getString();
            // The integer type code from the second call is mapped onto ReportTextType by
            // fromSymbol.
            type = ReportTextType.fromSymbol(reportTextType.getInt());
            return new ReportText(text, type);
        } catch (JComException comEx) {
            throw new PowerscribeException("Failed to get PowerScribe report text.", comEx.getComStatusCode());
        }
    }

    @Override
    public ImmutableSet getReportsByAccessionNumber(PowerscribeAccessionNumber accessionNumber) throws PowerscribeException {
        try {
            JComVariant result = invokeMethod("GetReportsByAccNumber", new JComVariant(accessionNumber.getAccessionNumber()));
            // A linked set keeps the order PowerScribe returned while dropping duplicate IDs.
            Set<Integer> ids = Sets.newLinkedHashSet();
            // Example: a reply of [5, 3, 5] leaves ids holding 5 then 3.
            for (final int id : Com32BridgeUtilities.extractIntArray(result)) {
                ids.add(id);
            }
            DebugUtilities.printDebug("PowerScribe reports for accession " + accessionNumber + ":" + ids);
            // copyOf keeps the linked set's iteration order, so callers see the ids in the order
            // PowerScribe first listed them.
            return ImmutableSet.copyOf(ids);
        } catch (ComVariantParseException comVarEx) {
            throw new PowerscribeException(
                    "Failed to convert the received variant to an int array " + "for accession: " + accessionNumber, comVarEx);
        } catch (JComException comEx) {
            throw new PowerscribeException("Failed to get reports by accession(" + accessionNumber + ").", comEx.getComStatusCode());
        }
    }

    @Override
    public void setUserProfile(final UserProfileType value, final boolean setOn) throws PowerscribeException {
        try {
            final int boolVal = setOn ? TRUE : FALSE;
            // The profile type travels as its integer value, and the flag travels as the -1 or 0
            // int chosen just above.
            invokeMethod("SetUserProfile", new JComVariant(value.getValue()), new JComVariant(boolVal));
            DebugUtilities.printDebug("PowerScribe SET user profile type[" + value + "] to " + setOn);
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not Set User Profile " + value, comEx.getComStatusCode());
        }

    }

    @Override
    public boolean getUserProfile(final UserProfileType value) throws PowerscribeException {
        try {
            JComVariant result = invokeMethod("GetUserProfile", new JComVariant(value.getValue()));
            DebugUtilities.printDebug("PowerScribe GET user profile type[" + value + "] result=" + result);
            // The reply is read with getBoolean, although setUserProfile writes the flag as an
            // int.
            return result.getBoolean();
        } catch (JComException comEx) {
            throw new PowerscribeException("Could not Get User Profile " + value, comEx.getComStatusCode());
        }
    }

    @Override
    public void setEnableUIComponent(UIComponentType componentType, boolean enable) throws PowerscribeException {
        try {
            int boolVal = enable ? TRUE : FALSE;
            this.invokeMethod("SetEnableUiComponent", new JComVariant(componentType.getValue()), new JComVariant(boolVal));
            // The log shows the integer sent, so an enable call prints -1 and a disable call
            // prints 0.
            DebugUtilities.printDebug("PowerScribe UI Component [" + componentType.getValue() + "] set to: " + boolVal);
        } catch (JComException comEx) {
            // This message names the enum constant, while the debug line above logs its integer
            // value.
            throw new PowerscribeException("An exception occured while trying to " + (enable ? "enable" : "disable") + " the UI component: "
                    + componentType);
        }
    }

    /**
     * Reads the COM property whose name equals the enum constant's name, so
     * PowerscribeProperty.AudioLength reads AudioLength. COM failures become PowerscribeException
     * with the status code, so the property getters need no try block of their own.
     */
    private JComVariant getPowerScribeProperty(final PowerscribeProperty property) throws PowerscribeException {
        try {
            DebugUtilities.printDebug("Getting PowerScribe property: " + property.name());
            return getProperty(property.name());
        } catch (final JComException comEx) {
            throw new PowerscribeException("Could not get PowerScribe property: " + property, comEx.getComStatusCode());
        }
    }

    @Override
    public Object getReportInfo(final int mroId, TypeBinding typeBinding) throws PowerscribeException {

        Object reportInfo;
        JComVariant result;
        try {
            // The binding's enum must be a ReportColumn, and its integer value picks the column
            // GetReportInfo returns. Any other enum type fails this cast with a
            // ClassCastException, which is neither caught nor wrapped here.
            DebugUtilities.printDebug("Getting PowerScribe Report Info [" + ((ReportColumn) typeBinding.getEnum()).getValue() + "] for mroId "
                    + mroId);
            result = invokeMethod("GetReportInfo", new JComVariant(mroId), new JComVariant(((ReportColumn) typeBinding.getEnum()).getValue()));
            // Conversion runs inside the try, so an unsupported column is reported as a parse
            // failure that names the column value and mroId.
            reportInfo = getValueForVariant(typeBinding, result);
        } catch (final JComException comEx) {
            throw new PowerscribeException("Could not get PowerScribe Report Info [" + ((ReportColumn) typeBinding.getEnum()).getValue()
                    + "] for mroId " + mroId, comEx.getComStatusCode());
        } catch (ComVariantParseException parseEx) {
            throw new PowerscribeException("Parse exception while trying to get report info [" + ((ReportColumn) typeBinding.getEnum()).getValue()
                    + "] for mroId " + mroId, parseEx);
        }
        return reportInfo;
    }

    /**
     * Columns not listed here raise ComVariantParseException, surfaced by the caller as a parse
     * failure.
     */
    private Object getValueForVariant(TypeBinding typeBinding, JComVariant result) throws ComVariantParseException {
        switch ((ReportColumn) typeBinding.getEnum()) {
        case PON:
        case MRN:
        case STATE:
            // These three columns are read as strings and handed to the binding to convert into
            // its own type.
            return typeBinding.getValue(result.getString());
        case SIGNATOR_ID:
            // SIGNATOR_ID may arrive as a string or an int; ints are turned into their decimal
            // text, e.g. 42 becomes "42".
            return typeBinding.getValue(result.isString() ? result.getString() : "" + Com32BridgeUtilities.extractInt(result));
        case IS_ADDENDUM:
            // IS_ADDENDUM is read with getBoolean, so the binding receives a boolean rather than
            // text.
            return typeBinding.getValue(result.getBoolean());
        default:
            throw new ComVariantParseException(result);
        }
    }

    @Override
    public void hide() throws PowerscribeException {
        try {
            // Hide takes no arguments, while show passes the integer 1 to Show.
            this.invokeMethod("Hide");
            DebugUtilities.printDebug("PowerScribe hide is successful.");
        } catch (final JComException comEx) {
            throw new PowerscribeException("Could not hide PowerScribe.", comEx.getComStatusCode());
        }
    }

    @Override
    public void show() throws PowerscribeException {
        try {
            invokeMethod("Show", new JComVariant(1));
            DebugUtilities.printDebug("PowerScribe show is successful.");
        } catch (final JComException comEx) {
            throw new PowerscribeException("Could not show PowerScribe.", comEx.getComStatusCode());
        }
    }

    @Override
    public void saveCurrentReport() throws PowerscribeException {
        try {
            this.invokeMethod("SaveCurrentReport");
            DebugUtilities.printDebug("Save current PowerScribe report is successful.");
        } catch (final JComException comEx) {
            throw new PowerscribeException("Could not save current PowerScribe report.", comEx.getComStatusCode());
        }
    }

    @Override
    public ImmutableSet uniqueIDToAccession(int uid) throws PowerscribeException {
        try {
            // The reply is unpacked into a list of strings before conversion.
            List result = Com32BridgeUtilities.extractStringVariant(this.invokeMethod("UniqueIDToAccesion",
                    new JComVariant(uid)));
            // copyOf drops repeated accession numbers and keeps the first-seen order of the list.
            return ImmutableSet.copyOf(result);
        } catch (final ComVariantParseException variantEx) {
            throw new PowerscribeException("Could fetch accesion numbers for PowerScribe unique ID: " + uid, variantEx);
        } catch (final JComException comEx) {
            throw new PowerscribeException("Could fetch accesion numbers for PowerScribe unique ID: " + uid, comEx.getComStatusCode());
        }
    }

    @Override
    public int getCurrentAudioLength() throws PowerscribeException {
        // AudioLength is returned as the raw int from the variant, with no unit conversion here.
        int powerscribeCurrentReport = getPowerScribeProperty(PowerscribeProperty.AudioLength).getInt();
        DebugUtilities.printDebug("PowerScribe audio length is: " + powerscribeCurrentReport);
        return powerscribeCurrentReport;
    }

    @Override
    public int getCurrentUserId() throws PowerscribeException {
        // CurrentUser is returned as an int id, not a login name.
        int powerscribeCurrentUserLogin = getPowerScribeProperty(PowerscribeProperty.CurrentUser).getInt();
        DebugUtilities.printDebug("Current PowerScribe userId is: " + powerscribeCurrentUserLogin);
        return powerscribeCurrentUserLogin;
    }

    @Override
    public int getIsVisible() throws PowerscribeException {
        // IsVisible is returned as the raw int from the variant rather than a boolean, so callers
        // must interpret the value themselves.
        int isVisible = getPowerScribeProperty(PowerscribeProperty.IsVisible).getInt();
        DebugUtilities.printDebug("PowerScribe is visible? " + isVisible);
        return isVisible;
    }

}
