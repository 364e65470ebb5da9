package ZentaLia.Client;

/**
 * A C-FIND query could not be run against the remote node.
 */
public class FindClientException extends DicomClientException
{
    public FindClientException(String message)
    {
        super(message);
    }

    /**
     * Wraps the DicomException or RuntimeException that stopped the query.
     */
    public FindClientException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
