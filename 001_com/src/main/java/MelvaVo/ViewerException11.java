package MelvaVo;

/**
 * Checked exception.
 */
public class ViewerException11 extends Exception 
{
    /**
     * Constructs with specified message and cause exception object.
     */
    public ViewerException11(String message, Throwable ex)
    {
        // The cause is kept so its stack trace stays chained to this exception.
        super(message, ex);
	}

}
