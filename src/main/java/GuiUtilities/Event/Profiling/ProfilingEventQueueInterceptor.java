package GuiUtilities.Event.Profiling;

import GuiUtilities.Event.EventQueueInterceptor;
import GuiUtilities.Event.ExceptionHandler;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.awt.AWTEvent;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This implementation is very simply. It will measure how much time was taken on the EDT on a specific action.
 * If that specific action falls into a category, then we will print to a profiling channel. All of the events are passed
 * into this method and it determines which debug channels should be used. It it determined that an event should print
 * to the profiling channel, then this is logged.
 * <p>
 * For example there are three profiling keys:<br>
 * -5000ms->edt_profiling_critical<br>
 * -2500ms->edt_profiling_high<br>
 * -800ms->edt_profiling_low<br>
 * <p>
 * Processing on the EDT occurs and takes 5001ms. Since this is the highest value possible, edt_profiling_critical should
 * be printed if it is enabled.<p>
 * Processing on the EDT occurs and takes 3000ms. Based on the rules, this will printed into the edt_profiling_high
 * partition, assuming it was not disabled.<p>
 * Processing on the EDT occurs and takes 1000ms. Based on the rules, this will printed into the edt_profiling_low
 * partition, assuming it was not disabled.<p>
 * Processing on the EDT occurs and takes 700ms. None of the rules applied for this, so nothing will be printed because
 * the required 800ms has not been surpassed.<p>
 * Only the first matching key, in order of decreasing delay, is printed for an event. The delays of the given
 * profiling keys must be unique.<p>
 * @see {@link ProfilingKey} for details on performance logic
 */
public class ProfilingEventQueueInterceptor implements EventQueueInterceptor
{
    private final Stopwatch mStopWatch;
    private final Debug mLogger;
    private final ExceptionHandler mExceptionHandler;
    /**
     * Kept sorted by descending delay so that logProfiling picks the highest threshold that
     * applies.
     */
    private final ImmutableList<ProfilingKey> mProfilingKeys;
    private final ImmutableList<EventDescriptionExtractor> mEventDescriptionExtractors;

    public static ImmutableList<EventDescriptionExtractor> createDefaultDescriptionExtractors()
    {
        return ImmutableList.of(MouseEventProfiling.createDescriptionExtractor(), SwingTimerProfiling.createDescriptionExtractor());
    }

    /**
     * Constructs the profiling interceptor with default values.
     * @param profilingKeys
     * @see ProfilingEventQueueInterceptor
     * @see ProfilingKey
     */
    public ProfilingEventQueueInterceptor(ImmutableList<ProfilingKey> profilingKeys)
    {
        this(ExceptionHandler.THROWING_HANDLER, profilingKeys);
    }

    public ProfilingEventQueueInterceptor(ExceptionHandler exceptionHandler, ImmutableList<ProfilingKey> profilingKeys)
    {
        this(Ticker.systemTicker(), DebugManager.getDefault(), exceptionHandler, profilingKeys, createDefaultDescriptionExtractors());
    }

    public ProfilingEventQueueInterceptor(Ticker ticker, Debug debug, ExceptionHandler exceptionHandler, ImmutableList<ProfilingKey> profilingKeys,
            ImmutableList<EventDescriptionExtractor> eventExtractors)
    {
        // Equal delays would make the order between those keys undefined, so construction is
        // refused with IllegalArgumentException.
        checkDelayUniqueness(profilingKeys);
        mLogger = debug;
        mExceptionHandler = exceptionHandler;
        mEventDescriptionExtractors = eventExtractors;
        mProfilingKeys = sortProfilingKeys(profilingKeys);
        // One stopwatch is shared by all events; this works only because the queue calls begin and
        // end for outermost events only.
        mStopWatch = Stopwatch.createUnstarted(ticker);
    }

    private static void checkDelayUniqueness(ImmutableList<ProfilingKey> profilingKeys)
    {
        Set<Long> uniqueValues = Sets.newHashSet();
        for (ProfilingKey key : profilingKeys)
        {
            uniqueValues.add(key.getExecutionDelayMillis());
        }
        Preconditions.checkArgument(uniqueValues.size() == profilingKeys.size());
    }

    @Override
    public void beforeDispatch(AWTEvent event)
    {
        mStopWatch.start();
    }

    @Override
    public void dispatchSucceeded(AWTEvent event, boolean mainEventPump)
    {
        // Dispatches that ran a nested pump are skipped, because their time includes the whole
        // time the nested pump was running.
        if (mainEventPump)
        {
            logProfiling(event, mStopWatch.elapsed(TimeUnit.MILLISECONDS));
        }
    }

    @Override
    public void dispatchEnded(AWTEvent event)
    {
        // Reset on both success and failure, so the next beforeDispatch can start the stopwatch
        // again.
        mStopWatch.reset();
    }

    @Override
    public void dispatchFailed(AWTEvent event, Throwable t)
    {
        // With the default throwing handler, unchecked throwables are rethrown; the queue then
        // swallows exceptions and rethrows only Errors.
        mExceptionHandler.handleException(event, null, t, null);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + ", profiling keys : " + mProfilingKeys;
    }

    private void logProfiling(AWTEvent event, long delayMs)
    {
        for (ProfilingKey key : mProfilingKeys)
        {
            // A key whose predicate rejects the event passes it to the next lower key; for keys
            // 5000/2500/800 and 3000ms, 5000 is skipped and 2500 logs.
            if (delayMs >= key.getExecutionDelayMillis() && key.getEventPredicate().apply(event))
            {
                mLogger.print(key.getDebugKey(), "**ProfilingEventQueue: GUI blocked for " + delayMs + " ms while processing " + extractEventDescription(event));
                return;
            }
        }
    }

    private String extractEventDescription(AWTEvent event)
    {
        // The first matching extractor wins, so list order matters when more than one can match an
        // event.
        for (EventDescriptionExtractor extractor : mEventDescriptionExtractors)
        {
            if (extractor.matches(event))
            {
                return extractor.extractDescription(event);
            }
        }

        return event.toString();
    }

    /**
     * Sorts the profiling keys such that the keys with the highest value are placed first
     * and those with the lowest value are at the end.
     * @param profilingKeys
     * @return the sorted and immutable view of the given list
     */
    private static ImmutableList<ProfilingKey> sortProfilingKeys(Collection<ProfilingKey> profilingKeys)
    {
        Function<ProfilingKey, Long> field = new Function<ProfilingKey, Long>()
        {
            @Override
            public Long apply(ProfilingKey profilingKey)
            {
                return profilingKey.getExecutionDelayMillis();
            }
        };
        // The sorted copy is immutable; the input list is left unchanged.
        return Ordering.natural().onResultOf(field).reverse().immutableSortedCopy(profilingKeys);
    }

    /**
     * An instance of this class can extract details out of an event strings
     * from an {@link AWTEvent}, typically for the {@link ProfilingEventQueueInterceptor}
     * class to print out profiling data.
     */
    public interface EventDescriptionExtractor
    {
        /**
         * Determines whether the given extractor is suitable for the given event.
         * @param event
         * @return {@code true} if the event can be processed and details can be extracted.
         */
        boolean matches(AWTEvent event);

        /**
         * Extracts the event description.
         * @param event
         * @return the description or {@code null} if no description available.
         */
        String extractDescription(AWTEvent event);
    }
}
