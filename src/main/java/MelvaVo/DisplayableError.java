package MelvaVo;

/**
 * What to tell the user about an error: a title and a message.
 */
public class DisplayableError
{
    private final String title;
    private final String message;

    /**
     * Both texts are kept as given, null included; nothing checks or alters them.
     */
    public DisplayableError(String title, String message)
    {
        this.title = title;
        this.message = message;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }
}
