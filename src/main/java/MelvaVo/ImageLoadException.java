package MelvaVo;

/**
 * A request to the image server failed: what went wrong, and what to tell the user.
 */
public class ImageLoadException extends Exception
{
    private final LoginResult error;
    private final DisplayableError details;

    public ImageLoadException(LoginResult error, DisplayableError details)
    {
        // The exception message is the user-facing message of details; a null details throws
        // NullPointerException here.
        super(details.getMessage());
        this.error = error;
        this.details = details;
    }

    public LoginResult getError()
    {
        return error;
    }

    public DisplayableError getDetails()
    {
        return details;
    }
}
