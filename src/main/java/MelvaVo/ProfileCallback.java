package MelvaVo;

/**
 * Base of the profile panel's task callbacks: each outcome is ignored unless a subclass handles it.
 */
public class ProfileCallback extends CancellableCallListener
{
    @Override
    public void handleSuccess(Object result)
    {
    }

    @Override
    public void handleException(Exception error)
    {
    }

    /**
     * Does nothing here, so a subclass that needs cleanup after either outcome must override it.
     */
    @Override
    public void handleFinally()
    {
    }
}
