package MelvaVo;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.CompositeAsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Manages a queue of AsychronousCallables, and runs them so that we have a maximum of N running at any one time
 */
public class ThrottledTaskQueue
{
    // waiting tasks
    private final LinkedList pendingTasks = new LinkedList();

    // running tasks
    private final HashMap runningTasks = new HashMap();

    // how many can run at once?
    private int maxConcurrent;

    public ThrottledTaskQueue(int maxConcurrent)
    {
        this.maxConcurrent = maxConcurrent;
    }

    /**
     * Raising the limit starts waiting tasks at once. Lowering it never stops running tasks; new
     * starts simply wait until fewer than the limit are running.
     */
    public synchronized void setMaxConcurrent(int maxConcurrent)
    {
        this.maxConcurrent = maxConcurrent;
        startTasks();
    }

    /**
     * Submit a new task to the queue
     */
    public synchronized void submit(AsynchronousCallable asyncCall, CallListener callListener, Object key)
    {
        Task newTask = new Task(asyncCall, callListener, key);
        enqueue(newTask);
    }

    public synchronized boolean isIdle()
    {
        return pendingTasks.isEmpty() && runningTasks.isEmpty();
    }

    /**
     * Submit a new task to the queue that supports composite progress reports
     */
    public synchronized void submitComposite(CompositeAsynchronousCallable asyncCall, CompositeCallListener callListener, Object key)
    {
        Task newTask = new Task(asyncCall, callListener, key);
        enqueue(newTask);
    }

    private synchronized void enqueue(Task task)
    {
        // Tasks with the same key as a pending or running task are dropped silently, and that
        // submission's listener is never called.
        if (!pendingTasks.contains(task) && !runningTasks.containsKey(task))
        {
            pendingTasks.addLast(task);
            startTasks();
        }
    }

    /**
     * Start pending tasks while fewer than the maximum are running
     */
    private synchronized void startTasks()
    {
        // A limit of zero or less starts nothing, so tasks stay pending.
        while (!pendingTasks.isEmpty() && (runningTasks.size() < maxConcurrent))
        {
            startNext();
        }
    }

    /**
     * Start the next task
     */
    private synchronized void startNext()
    {
        // Pending tasks start in submission order.
        final Task nextTask = (Task)pendingTasks.removeFirst();

        TaskController newTaskController = null;
        if (nextTask.callable instanceof AsynchronousCallable)
        { // a regular asynchronous callable
            AsynchronousCallable callable = (AsynchronousCallable)nextTask.callable;
            CallListener downstreamListener = (CallListener)nextTask.listener;
            CallListener wrappedListener = new CallListenerWrapper(downstreamListener)
            {
                public void handleFinally()
                {
                    // remove this task once it is finished (if it hasn't been already removed)
                    ThrottledTaskQueue.onTaskFinished(ThrottledTaskQueue.this, nextTask);

                    super.handleFinally();
                }
            };
            newTaskController = callable.call(wrappedListener);
        }
        else if (nextTask.callable instanceof CompositeAsynchronousCallable)
        {
            CompositeAsynchronousCallable callable = (CompositeAsynchronousCallable)nextTask.callable;
            CompositeCallListener downstreamListener = (CompositeCallListener)nextTask.listener;
            CompositeCallListener wrappedListener = new CompositeCallListenerWrapper(downstreamListener)
            {
                public void handleFinally()
                {
                    // remove this task once it is finished (if it hasn't been already removed)
                    ThrottledTaskQueue.onTaskFinished(ThrottledTaskQueue.this, nextTask);
                    super.handleFinally();
                }
            };
            newTaskController = callable.compositeCall(wrappedListener);
        }
        else
        {
            // By this point the task has left the pending list and is never added to the running
            // map.
            throw new IllegalStateException("task.mAsychronousCallable was of an unknown class " +
                nextTask.callable.getClass());
        }

        // Keyed by task, so a later task with an equal key replaces this entry.
        runningTasks.put(nextTask, newTaskController);
    }

    private synchronized void removeRunning(Task task)
    {
        // record it being finished ...
        runningTasks.remove(task);
        startTasks();
    }

    public static void onTaskFinished(ThrottledTaskQueue tq, Task task)
    {
        tq.removeRunning(task);
    }

    /**
     * Information about a task that is waiting to run
     */
    private static final class Task
    {
        // we could be one of two callable types
        public final Object callable;

        // which can have one of 2 listeners
        public final Object listener;

        // identifies the task; equal keys are the same task
        private final Object key;

        Task(Object callable, Object listener, Object key)
        {
            this.callable = callable;
            this.listener = listener;
            this.key = key;
        }

        /**
         * Hashing and equality use only the key; a null key makes hashCode throw.
         */
        public int hashCode()
        {
            return key.hashCode();
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof Task))
            {
                return false;
            }

            Task other = (Task)obj;
            return key.equals(other.key);
        }

        public String toString()
        {
            return key.toString();
        }
    }
}
