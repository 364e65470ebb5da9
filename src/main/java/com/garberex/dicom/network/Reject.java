package com.garberex.dicom.network;

import com.garberex.tool.StringTool;

/**
 * An A-ASSOCIATE-RJ expressed as negative "Response" within this package.
 * 
 * @see com.garberex.dicom.network.Response
 */
public class Reject extends Response implements ULServiceMessage {

    /* result constants */

    /**
     * The remote rejects permanent
     */
    public static int REJECTED_PERMANENT = 1;

    /**
     * The remote rejects transient
     */
    public static int REJECTED_TRANSIENT = 2;

    /*
     * source constants
     */

    /**
     * The remote is a DICOM UL service user
     */
    public static int DICOM_UL_SERVICE_USER = 1;

    /**
     * The remote is a DICOM UL service provider (ACSE related)
     */
    public static int DICOM_UL_SERVICE_PROVIDER_ACSE = 2;

    /**
     * The remote is a DICOM UL service provider (presentation related)
     */
    public static int DICOM_UL_SERVICE_PROVIDER_PRESENTATION = 3;

    /*
     * reason constants
     */

    /**
     * DICOM UL service user reason: no reason given
     */
    public static int USER_NO_REASON_GIVEN = 1;

    /**
     * DICOM UL service user reason: Application context name not supported
     */
    public static int USER_APPLICATIONCONTEXTNAME_NOT_SUPPORTED = 2;

    /**
     * DICOM UL service user reason: Calling AE title not recognized
     */
    public static int USER_CALLING_AETITLE_NOT_RECOGNIZED = 3;

    /**
     * DICOM UL service user reason: Called AE title not recognized
     */
    public static int USER_CALLED_AETITLE_NOT_RECOGNIZED = 7;

    /**
     * DICOM UL service provider (ACSE related) reason: no reason given
     */
    public static int ACSE_NO_REASON_GIVEN = 1;

    /**
     * DICOM UL service provider (ACSE related) reason: protocol not supported
     */
    public static int ACSE_PROTOCOL_NOT_SUPPORTED = 2;

    /**
     * DICOM UL service provider (presentation related) reason: temporary congestion
     */
    public static int PRESENTATION_TEMPORARY_CONGESTION = 1;

    /**
     * DICOM UL service provider (presentation related) reason: local limit exceeded
     */
    public static int PRESENTATION_LOCAL_LIMIT_EXCEEDED = 2;

    /**
     * The result of an association request
     */
    private int result;

    /**
     * The source of a reject
     */
    private int source;

    /**
     * The reason why the association was rejected
     */
    private int reason;

    /**
     * Constructs a Reject
     * 
     * @param result
     *            the reject <b>result</b>
     * @param source
     *            the reject <b>source</b>
     * @param reason
     *            the reject <b>reason</b>
     */
    public Reject(int result, int source, int reason) {
        // Values are stored unchecked; ones not matching the constants show as UNKNOWN in
        // toString.
        this.result = result;
        this.source = source;
        this.reason = reason;
    }

    @Override
    public int getType() {
        // 3 is the A-ASSOCIATE-RJ PDU type.
        return 3;
    }

    @Override
    public int getMessageType() {
        // Message types in this package are 1000 plus the PDU type, as with 1005 and 1006 for
        // release.
        return 1003;
    }

    /**
     * Gets the reject <b>result</b> of this Reject
     * 
     * @return an integer indicating the reject <b>result</b> of this Reject
     */
    public int getResult() {
        return result;
    }

    /**
     * Gets the reject <b>source</b> of this Reject
     * 
     * @return an integer indicating the reject <b>source</b> of this Reject
     */
    public int getSource() {
        return source;
    }

    /**
     * Gets the reject <b>reason</b> of this Reject
     * 
     * @return an integer indicating the reject <b>reason</b> of this Reject
     */
    public int getReason() {
        return reason;
    }

    /**
     * Gets a representation of this Reject as a String, returning its contained <b>result</b>, <b>source</b> and
     * <b>reason</b>.
     * 
     * @return a String representation of this Reject
     */
    @Override
    public String toString() {
        int nrofSpaces = 15;
        String str = "";
        str += "******************* ASSOCIATE REJECT *******************\n";
        str += StringTool.fstr("result:", nrofSpaces);
        if (result == REJECTED_PERMANENT) str += "REJECTED_PERMANENT";
        else if (result == REJECTED_TRANSIENT) str += "REJECTED_TRANSIENT";
        else str += "UNKNOWN";
        str += "\n";
        str += StringTool.fstr("source:", nrofSpaces);
        if (source == DICOM_UL_SERVICE_USER) str += "DICOM_UL_SERVICE_USER";
        else if (source == DICOM_UL_SERVICE_PROVIDER_ACSE) str += "DICOM_UL_SERVICE_PROVIDER_ACSE";
        else if (source == DICOM_UL_SERVICE_PROVIDER_PRESENTATION) str += "DICOM_UL_SERVICE_PROVIDER_PRESENTATION";
        else str += "UNKNOWN";
        str += "\n";
        str += StringTool.fstr("reason:", nrofSpaces);
        // The chain tests reason only, not source. Codes 1 and 2 repeat across sources, so the
        // earliest branch picks the label: with the constants as declared, reason 2 prints
        // APPLICATIONCONTEXTNAME_NOT_SUPPORTED even for an ACSE or presentation source.
        if (reason == USER_NO_REASON_GIVEN) str += "NO_REASON_GIVEN";
        else if (reason == USER_APPLICATIONCONTEXTNAME_NOT_SUPPORTED) str += "APPLICATIONCONTEXTNAME_NOT_SUPPORTED";
        else if (reason == USER_CALLING_AETITLE_NOT_RECOGNIZED) str += "CALLING_AETITLE_NOT_RECOGNIZED";
        else if (reason == USER_CALLED_AETITLE_NOT_RECOGNIZED) str += "CALLED_AETITLE_NOT_RECOGNIZED";
        else if (reason == ACSE_NO_REASON_GIVEN) str += "NO_REASON_GIVEN";
        else if (reason == ACSE_PROTOCOL_NOT_SUPPORTED) str += "PROTOCOL_NOT_SUPPORTED";
        else if (reason == PRESENTATION_TEMPORARY_CONGESTION) str += "TEMPORARY_CONGESTION";
        else if (reason == PRESENTATION_LOCAL_LIMIT_EXCEEDED) str += "LOCAL_LIMIT_EXCEEDED";
        else str += "UNKNOWN";
        str += "\n";
        str += "********************************************************";
        return str;
    }
}
