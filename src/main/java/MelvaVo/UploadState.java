package MelvaVo;

/**
 * State of upload to remote server
 */
public enum UploadState {
    /**
     * DICOM upload has not been called yet
     */
    PRE_UPLOAD("DICOM upload has not been called yet"),
    /**
     * Connecting
     */
    CONNECTING("Connecting"),
    /**
     * Uploading
     */
    UPLOADING("Uploading"),
    /**
     * Waiting for response from server
     */
    WAITING_FOR_RESPONSE("Waiting for response from server"),
    /**
     * DICOM upload has completed
     */
    COMPLETED("DICOM upload has completed");
    
    /**
     * Human-readable description of the state, fixed per constant.
     */
    private final String message;
    
    private UploadState(String message) {
        this.message = message;
    }
    
    /**
     * Returns the same text as the constant's description above.
     */
    public String getMessage() {
        return this.message;
    }
}
