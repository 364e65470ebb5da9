package MelvaVo;

/**
 * The upgrade file could not be read; UpgradeManager then tries the fallback URL.
 */
public class UpgradeFileException extends UpgradeException
{
    /**
     * Unlike UpgradeException, this exception always takes a cause: the failure that kept the file
     * from being read.
     */
    public UpgradeFileException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
