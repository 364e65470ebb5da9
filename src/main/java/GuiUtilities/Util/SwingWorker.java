package GuiUtilities.Util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event dispatch thread.
 */
public abstract class SwingWorker
{
    private Object mValue;
    private Thread mThread;
    /**
     * Set under the lock once construct() has ended, whether it returned or threw.
     */
    private boolean mDone;

    /** The work, off the event dispatch thread. @return Its result, for get(). */
    public abstract Object construct();

    /** Runs on the event dispatch thread once construct() has returned. */
    public void finished()
    {
    }

    /** @return The result of construct(), or null while it runs. */
    protected synchronized Object getValue()
    {
        return mValue;
    }

    /** Starts the work; a worker runs once. */
    public synchronized void start()
    {
        // A second call does nothing, even after the work has finished.
        if (mThread != null)
        {
            return;
        }
        mThread = new Thread(new Runnable()
        {
            public void run()
            {
                Object value = null;
                try
                {
                    value = construct();
                }
                finally
                {
                    synchronized (SwingWorker.this)
                    {
                        mValue = value;
                        mDone = true;
                        SwingWorker.this.notifyAll();
                    }
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            finished();
                        }
                    });
                }
            }
        }, "SwingWorker " + getClass().getName());
        // A daemon thread does not keep the JVM alive if the work is still running at exit.
        mThread.setDaemon(true);
        mThread.start();
    }

    /** Interrupts the work's thread. */
    public synchronized void interrupt()
    {
        if (mThread != null)
        {
            mThread.interrupt();
        }
    }

    /**
     * Waits for construct() to return.
     * @return Its result, or null if this thread was interrupted first.
     */
    public synchronized Object get()
    {
        // Before start() there is no thread, so get() returns null without waiting.
        while (mThread != null && !mDone)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return mValue;
    }
}
