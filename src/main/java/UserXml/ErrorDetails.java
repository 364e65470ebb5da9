package UserXml;

/**
 * Java content interface for the details of a failed request: the text and the kind of authentication failure.
 */
public interface ErrorDetails {

    String getValue();

    void setValue(String value);

    /**
     * This is plain text, separate from the ErrorCode instances.
     */
    String getAuthFailureType();

    void setAuthFailureType(String value);

}
