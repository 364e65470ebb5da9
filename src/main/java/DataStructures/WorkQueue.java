package DataStructures;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue class that holds WorkItems to process. Threads
 * can either retrieve an item to process it, or store more tasks.
 *
 */
public class WorkQueue
{
    /**
     * Sentinel compared by reference; it is returned instead of work once the queue is closed and
     * drained.
     */
    public static final Object SHUTDOWN_CONSUMER = new Object();
    private LinkedList mQueue = new LinkedList();
    private int mCapacity = Integer.MAX_VALUE;
    private boolean mClosed = false;

    private WorkQueueSelectStrategy mSelectStrategy = new WorkQueueSelectStrategy()
    {
        @Override
        public int getWorkIndex(List queue)
        {
            // Index 0 is the oldest item since addWork appends at the end, so the default order is
            // FIFO.
            return 0;
        }
    };



    public WorkQueue()
    {
    }



    /**
     * Creates a WorkQueue with the max number of work items it can have.
     * @param capacity
     */
    public WorkQueue(int capacity)
    {
       mCapacity = capacity;
    }



    /**
     * Creates a WorkQueue with a specific strategy when choosing which work item to
     * take from the queue
     * @param strategy
     */
    public WorkQueue(WorkQueueSelectStrategy strategy)
    {
       mSelectStrategy = strategy;
    }



    /**
     * Returns true if the queue is empty, false otherwise.
     * @return true if the queue is empty, false otherwise.
     */
    public synchronized boolean isEmpty()
    {
        return mQueue.isEmpty();
    }



    /**
     * Mark the queue as closed. No more work is accepted afterwards.
     * It also informs all the getWork related method to wakeup so they can stop waiting.
     */
    public synchronized void close()
    {
        mClosed = true;
        notifyAll(); // wake up any threads that are waiting to be told there is work
    }



    /**
     * Adds a piece of work. If the queue is closed or has reached its max capacity, no
     * work will be added and the method returns false.
     * By default max capacity is not bound.
     *
     * @param o object to put in queue, cannot be null
     * @return true a new WorkItem was added, false otherwise.
     */
    public synchronized boolean addWork(Object o)
    {
        // Never blocks a producer: a full or closed queue just returns false.
        if (!mClosed && mQueue.size() < mCapacity)
        {
            mQueue.addLast(o);
            // Wakes every waiting consumer; each rechecks the loop condition and only one takes
            // this item.
            notifyAll(); // wake up any threads that are waiting to be told there is work.
            return (true);
        }

        return (false);
    }



    /**
     * Waits for work and takes the item chosen by the select strategy from the queue.
     * The call is synchronized because we don't want one consumer to take
     * the single work item and another to try the same item again.
     *
     *
     * @return a WorkIem to process, or SHUTDOWN_CONSUMER once the queue is closed and empty.
     * @throws InterruptedException since there is a blocking wait in this method.
     */
    public synchronized Object getWorkInterruptible()
        throws InterruptedException
    {
        while (!mClosed && mQueue.isEmpty())
        {
            // wait for work to become available. Note that we could
            // wake up spuriously, which is why we have to wait as a loop.
            wait();
        }

        // Items left at close are still handed out; the sentinel comes only once the queue is
        // empty, and on every call after that.
        if (mClosed && mQueue.isEmpty())
        {
            return (SHUTDOWN_CONSUMER); // we will shutdown, basicly telling what should be ignored by others.
        }
        else
        {
            // The strategy sees a read-only view; its index must lie in 0..size-1 or remove
            // throws.
            return (mQueue.remove(mSelectStrategy.getWorkIndex(Collections.unmodifiableList(mQueue))));
        }
    }



    public synchronized Object getWork()
    {
        Object w = null;

        // Interrupts are swallowed and the wait retried, so this returns only with an item or the
        // sentinel.
        while (true)
        {
            try
            {
                w = getWorkInterruptible();
                break;
            }
            catch (InterruptedException e)
            {
            }
        }

        return (w);
    }
}
