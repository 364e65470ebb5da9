package Viewer.Gui.Mainframe;

import MelvaVo.Log;
import MelvaVo.Messages;

import com.syrobex.tools.lib.backgroundthread.BackgroundTask;
import com.syrobex.tools.lib.backgroundthread.BackgroundTaskScheduler;
import com.syrobex.tools.lib.backgroundthread.BackgroundThreadExceptionHandler;

/**
 * The viewer program's shared parts: the background thread that runs its deferred tasks, and the
 * text the start shows while it loads.
 */
public class CViewer
{
    /**
     * Created when the class loads, so the background thread starts on the first use of CViewer.
     */
    private static final CViewer instance = new CViewer();

    private final BackgroundTaskScheduler taskScheduler = new BackgroundTaskScheduler("CViewer background tasks",
            new BackgroundThreadExceptionHandler() {
                @Override
                public void reportThreadExit(Throwable ex)
                {
                    Log.exception("The background task thread stopped", ex);
                }

                @Override
                public void reportTaskException(BackgroundTask task, Throwable ex)
                {
                    // A failed task is logged and reported through this handler; it is not thrown
                    // to the code that scheduled it.
                    Log.exception("Background task " + task + " failed", ex);
                }
            });

    private CViewer()
    {
        // The thread runs from construction on; tasks can be scheduled as soon as the instance
        // exists.
        taskScheduler.startThread();
    }

    public static CViewer getInstance()
    {
        return instance;
    }

    /** Runs tasks one after the other on the program's background thread. */
    public static BackgroundTaskScheduler getTaskScheduler()
    {
        return instance.taskScheduler;
    }

    /** The progress text of the splash window shown while the program starts. */
    public static String getLoadingText()
    {
        // Looked up on each call, in the current message language.
        return Messages.localize("CViewer.Loading.ProgressBar.Text");
    }
}
