package GuiUtilities.Event.Profiling;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

/**
 * A simple class structure that will be used for registering profilers with the {@link ProfilingEventQueueInterceptor}.
 * If the {@link #getEventPredicate()} is not assigned, then the specified event description will always match. This is
 * typically used to exclude repaint (or other trivial) events from the performance logging.
 * @see ProfilingEventQueueInterceptor
 */
public class ProfilingKey
{
    /**
     * Threshold compared with >=, so an event taking exactly this many milliseconds matches.
     */
    private final long mExecutionDelayMillis;
    private final String mDebugKey;
    /**
     * Raw Predicate; the interceptor applies it to AWTEvent instances.
     */
    private final Predicate mEventPredicate;

    public ProfilingKey(long executionDelayMillis, String debugKey)
    {
        // Without a predicate the key accepts every event.
        this(executionDelayMillis, debugKey, Predicates.alwaysTrue());
    }

    public ProfilingKey(long executionDelayMillis, String debugKey, Predicate eventPredicate)
    {
        mExecutionDelayMillis = executionDelayMillis;
        mDebugKey = debugKey;
        mEventPredicate = eventPredicate;    
    }

    /**
     * This predicate will be used to determine whether a profiling event
     * should be printed out to the channel assigned to this specific key. If
     * any event didn't fall into this category it will be matched against the next
     * possible category.
     */
    public Predicate getEventPredicate()
    {
        return mEventPredicate;
    }

    /**
     * The minimum time in milliseconds that an event has to block the GUI
     * for this key to apply.
     */
    public long getExecutionDelayMillis()
    {
        return mExecutionDelayMillis;
    }

    /**
     * The debug key that will be used to determine whether to print the
     * profiling message.
     * @return the debug channel of this key
     */
    public String getDebugKey()
    {
        return mDebugKey;
    }

    @Override
    public String toString()
    {
        return getExecutionDelayMillis()  + "ms->" + mDebugKey;
    }
}
