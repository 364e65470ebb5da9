package UserXml;

/**
 * Java content interface for the outcome of a user request.
 */
public interface Status {

    /**
     * Values are the shared StatusCode instances, so compare them with ==.
     */
    StatusCode getStatusCode();

    void setStatusCode(StatusCode value);

    ErrorDetails getDetails();

    void setDetails(ErrorDetails value);

    ErrorCode getErrorCode();

    void setErrorCode(ErrorCode value);

}
