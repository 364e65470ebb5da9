package DataStructures;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of work items that each become ready a delay after they were added. Consumers wait
 * for the item that is ready first; items ready at the same time come in the order added.
 */
public class DelayWorkQueue
{
    private static class Item
    {
        final Object work;
        final long readyTime;

        Item(Object work, long readyTime)
        {
            this.work = work;
            this.readyTime = readyTime;
        }
    }

    /** Sorted by ready time. */
    private final List<Item> mItems = new ArrayList<Item>();

    /**
     * @param delayMillis How long from now until the item is ready
     */
    public synchronized void addWork(Object work, long delayMillis)
    {
        // A delay that pushes the sum past Long.MAX_VALUE wraps to a past time, so the item is
        // ready at once. A negative delay also makes it ready at once.
        Item item = new Item(work, System.currentTimeMillis() + delayMillis);
        int index = mItems.size();
        // Walks back only past items ready strictly later, so an item with an equal ready time
        // goes after those already queued. This keeps the list sorted and first-in-first-out among
        // ties.
        while (index > 0 && mItems.get(index - 1).readyTime > item.readyTime)
        {
            index--;
        }
        mItems.add(index, item);
        // Wakes every waiter, so one sleeping on a later head recomputes its wait for a new,
        // earlier head.
        notifyAll();
    }

    /** Waits for the next ready item; an interrupt is kept for the caller but does not stop the wait. */
    public synchronized Object getWork()
    {
        boolean interrupted = false;
        try
        {
            while (true)
            {
                try
                {
                    return getWorkInterruptible();
                }
                catch (InterruptedException e)
                {
                    // The interrupt status is cleared when the exception is thrown, so waiting
                    // again does not fail at once. The finally block sets it again before
                    // returning.
                    interrupted = true;
                }
            }
        }
        finally
        {
            if (interrupted)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the next ready item. */
    public synchronized Object getWorkInterruptible() throws InterruptedException
    {
        while (true)
        {
            if (mItems.isEmpty())
            {
                wait();
                continue;
            }
            // Recomputed on every pass, since wait(long) may return early on a notify or a
            // spurious wakeup.
            long wait = mItems.get(0).readyTime - System.currentTimeMillis();
            if (wait <= 0)
            {
                return mItems.remove(0).work;
            }
            // The wait is always positive here; wait(0) would mean waiting with no time limit.
            wait(wait);
        }
    }

    /** @return A copy of the waiting items, the first ready first. */
    public synchronized List getAllItems()
    {
        List items = new ArrayList();
        for (Item item : mItems)
        {
            items.add(item.work);
        }
        return items;
    }
}
