package MelvaVo;

/**
 * The e-store answered a request with an ERROR response.
 */
public class EStoreException extends Exception
{
    public EStoreException(String message)
    {
        super(message);
    }
}
