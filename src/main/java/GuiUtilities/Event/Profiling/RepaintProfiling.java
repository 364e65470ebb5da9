/*
 * Predicate for a ProfilingKey that rejects events whose text mentions RepaintManager, so
 * logProfiling skips that key and tries the next lower one.
 */
package GuiUtilities.Event.Profiling;

import com.google.common.base.Predicate;

import java.awt.AWTEvent;

public class RepaintProfiling
{
    public static Predicate createExcludeRepaintPredicate()
    {
        return new Predicate()
        {
            @Override
            public boolean apply(Object object)
            {
                return !isRepaintEvent((AWTEvent)object);
            }
        };
    }

    private static boolean isRepaintEvent(AWTEvent event)
    {
        return event.toString().indexOf("RepaintManager") != -1;
    }
}
