package MelvaVo;

import java.util.concurrent.Callable;

public abstract class BackgroundTask implements Callable
{
    /**
     * Defaults to ProgressTrackerProvider.NULL_PROVIDER, so getResult works without a call to
     * setContext.
     */
    private ProgressTrackerProvider context = ProgressTrackerProvider.NULL_PROVIDER;

    public void setContext(ProgressTrackerProvider context)
    {
        this.context = context;
    }

    /**
     * Returns the progress tracker of the current context, not the value computed by call().
     */
    public TemplateManager getResult()
    {
        return context.getProgressTracker();
    }

}
