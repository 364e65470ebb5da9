/*
 * Interface for objects that hand out a progress tracker and can be disposed.
 */
package MelvaVo;

/**
 * Provides access to a progress tracker.
 */
public interface ProgressTrackerProvider
{

    /**
     * Shared do-nothing provider: it returns the no-op tracker and its dispose does nothing.
     */
    static final ProgressTrackerProvider NULL_PROVIDER = new ProgressTrackerProvider()
    {
        @Override
        public TemplateManager getProgressTracker()
        {
            return TemplateManager.NO_OP;
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public String toString()
        {
            return "NULL_PROGRESS_TRACKER_PROVIDER";
        }
    };

    public TemplateManager getProgressTracker();

    void dispose();

}
