package MelvaVo;

/**
 * A plugin could not set up its part of a session (see ToolPlugin.createCommand).
 */
public class ProtocolRepositoryException extends Exception
{
    /**
     * Keeps the cause so the underlying failure stays reachable.
     */
    public ProtocolRepositoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
