package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A queue of cache write requests, with a secondary queue of limited capacity
 * whose requests can be drained into the main write queue.
 */
public class CacheWriteQueue
{
  /**
   * Holds at most 4 requests. put blocks while it is full.
   */
  private final BlockingQueue priorityQueue;
  private final BlockingQueue mainQueue;
  private static final int priorityCapacity = 4;

  public CacheWriteQueue()
  {
    this.priorityQueue = new ArrayBlockingQueue(priorityCapacity);
    // The main queue holds at most 1000 requests. put blocks while it is full.
    this.mainQueue = new ArrayBlockingQueue(1000);
  }

  /**
   * Blocks while the main queue is full. If interrupted, the request is dropped and only a warning
   * is logged.
   */
  public void enqueue(Runnable request)
  {
    try
    {
      mainQueue.put(request);
    }
    catch(InterruptedException e)
    {
      DebugManager.getDefault().printWarning(
          "Exception on adding cache write request:" + e.getMessage());
    }
  }

  /**
   * Moves only as many requests as the main queue has room for. The rest stay in the priority
   * queue.
   */
  public void drainPriorityQueue()
  {
    priorityQueue.drainTo(mainQueue, mainQueue.remainingCapacity());
  }

  /**
   * A request goes to the main queue only when both queues are empty. An interrupt drops it with a
   * warning.
   */
  public void enqueueWhenIdle(Runnable request)
  {
    try
    {
      // if mainQueue hasn't emptied out yet, our request belongs in the priority queue
      if(!(mainQueue.isEmpty() && priorityQueue.isEmpty()))
      {
        priorityQueue.put(request);
      }
      else
      {
        // otherwise, it's safe to enqueue to the main queue
        mainQueue.put(request);
      }
    }
    catch(InterruptedException e)
    {
      DebugManager.getDefault().printWarning(
          "Exception on adding cache write request:" + e.getMessage());
    }
  }

  public int pendingCount()
  {
    return mainQueue.size() + priorityQueue.size();
  }

  public Runnable pollNext(long timeout, TimeUnit unit)
      throws InterruptedException
  {
    // the main queue is served first while it has requests
    if(mainQueue.isEmpty() && !priorityQueue.isEmpty())
    {
      // if the main queue has nothing for us, take something from the priority queue
      // (blocking if it's empty)
      return (Runnable) priorityQueue.take();
    }
    else
    {
      // Returns null if the timeout passes with nothing queued.
      return (Runnable) mainQueue.poll(timeout, unit);
    }
  }
}
