package GartaTro;

/**
 * Java content interface for the status of a report data request.
 */
public interface Status {

    StatusCode getStatusCode();

    void setStatusCode(StatusCode value);

    /**
     * The error code is kept apart from the status code; nothing here ties an error code to ERROR.
     */
    ErrorCode getErrorCode();

    void setErrorCode(ErrorCode value);

    String getDetails();

    void setDetails(String value);

}
