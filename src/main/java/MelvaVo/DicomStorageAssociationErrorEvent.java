/*
 * An event carrying the details of a failed association: the error text and code, the calling AE
 * title, the client's address and the affected SOP instance UID. Every value is set once in the
 * constructor and read back through getters, and the class has no setters.
 */
package MelvaVo;

import java.util.EventObject;

/**
 * Sent by the DICOM storage service when an association with a sending node fails.
 */
public class DicomStorageAssociationErrorEvent extends EventObject {
    private final String errorMessage;
    private final String callingAeTitle;
    private final String clientAddress;
    private final String affectedSopInstanceUid;
    private final int errorCode;

    /**
     * The source goes to EventObject, which throws IllegalArgumentException on a null source; the
     * other values may be null.
     */
    public DicomStorageAssociationErrorEvent(Object source, String errorMessage, String callingAeTitle, String clientAddress, String affectedSopInstanceUid, int errorCode) {
        super(source);
        this.errorMessage = errorMessage;
        this.callingAeTitle = callingAeTitle;
        this.clientAddress = clientAddress;
        this.affectedSopInstanceUid = affectedSopInstanceUid;
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCallingAeTitle() {
        return callingAeTitle;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public String getAffectedSopInstanceUid() {
        return affectedSopInstanceUid;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
