package MelvaVo;

/**
 * Failure while checking for, downloading or installing an upgrade.
 */
public class UpgradeException extends ViewerException
{
    public UpgradeException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause so the log shows the underlying failure.
     */
    public UpgradeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
