package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.LinkedList;

/**
 * Runs the image loading tasks of the series readers on one background thread: the tasks take
 * turns loading one image each until every one of them is done.
 */
public class ReaderEventDispatcher
{
    private static final ReaderEventDispatcher INSTANCE = new ReaderEventDispatcher();

    private final LinkedList tasks = new LinkedList();
    private Thread worker = null;

    public static ReaderEventDispatcher getInstance()
    {
        return INSTANCE;
    }

    public synchronized void dispatch(final ImageLoadingTask task)
    {
        tasks.add(task);
        // The worker starts on the first dispatch and never ends. As a daemon it does not keep the
        // JVM running.
        if (worker == null)
        {
            worker = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runTasks();
                    }
                }, "ReaderEventDispatcher");
            worker.setDaemon(true);
            worker.start();
        }
        // Wakes the worker if it is waiting on an empty queue.
        notifyAll();
    }

    //: wake the worker, so that it looks at the tasks again
    public synchronized void flush()
    {
        notifyAll();
    }

    private void runTasks()
    {
        while (true)
        {
            // The task stays at the head of the queue while it loads and leaves only after its
            // turn.
            final ImageLoadingTask task = nextTask();
            boolean more;
            try
            {
                more = task.loadNext();
            }
            catch (final Throwable e)
            {
                // A failing task is logged and counted as done, so it cannot stop the worker or
                // the other tasks.
                DebugManager.getDefault().printException("Image loading task failed", e);
                more = false;
            }
            synchronized (this)
            {
                // Done tasks leave the queue; the others go to its end, for the next turn.
                if (tasks.remove(task) && more)
                {
                    tasks.addLast(task);
                }
            }
        }
    }

    private synchronized ImageLoadingTask nextTask()
    {
        while (tasks.isEmpty())
        {
            try
            {
                // Releases the lock while waiting, so dispatch and flush can get in.
                wait();
            }
            catch (final InterruptedException e)
            {
                // keep waiting
            }
        }
        return (ImageLoadingTask) tasks.getFirst();
    }
}
