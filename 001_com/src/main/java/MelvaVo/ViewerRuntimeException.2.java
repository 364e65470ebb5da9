package MelvaVo;

public class ViewerRuntimeException extends ViewerException9 
{
    /**
     * Constructs with specified message and cause exception object.
     */
    public ViewerRuntimeException(String message, Throwable ex)
    {
        // Message and cause are passed unchanged to ViewerException9.
        super(message, ex);
	}
}
