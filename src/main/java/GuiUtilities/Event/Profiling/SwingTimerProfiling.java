/*
 * Describes InvocationEvents posted by a Swing Timer by listing the timer's action listeners. It
 * reads the event's private runnable field, then calls the runnable class's getTimer method, both
 * by reflection.
 */
package GuiUtilities.Event.Profiling;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.reflection.ReflectionUtils;

import java.awt.AWTEvent;
import java.awt.event.InvocationEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.Timer;

public class SwingTimerProfiling
{
    /**
     * Used twice: searched for in the event's text by matches, and loaded by name to look up
     * getTimer.
     */
    private static String SWING_TIMER_RUNNABLE_CLASS_NAME = "javax.swing.Timer$DoPostEvent";

    public static ProfilingEventQueueInterceptor.EventDescriptionExtractor createDescriptionExtractor()
    {
        return new ProfilingEventQueueInterceptor.EventDescriptionExtractor()
        {
            @Override
            public boolean matches(AWTEvent event)
            {
                if (!(event instanceof InvocationEvent))
                {
                    return false;
                }

                // Relies on the event's toString including its runnable, whose text carries that
                // class name.
                return (event.toString().indexOf(SWING_TIMER_RUNNABLE_CLASS_NAME) != -1);
            }

            @Override
            public String extractDescription(AWTEvent event)
            {
                try
                {
                    InvocationEvent invocationEvent = (InvocationEvent)event;

                    // getDeclaredField looks only at the runtime class itself, so an
                    // InvocationEvent subclass throws here and reaches the catch.
                    Field runnableField = invocationEvent.getClass().getDeclaredField("runnable");
                    runnableField.setAccessible(true);
                    Runnable runnable = (Runnable)runnableField.get(invocationEvent);

                    Method getTimerMethod = ReflectionUtils.findMethod(Class.forName(SWING_TIMER_RUNNABLE_CLASS_NAME), "getTimer", new Class[0]);
                    getTimerMethod.setAccessible(true);
                    Timer timer = (Timer)getTimerMethod.invoke(runnable);

                    // Example result: "javax.swing.Timer with actionListeners: [a, b]" for a timer
                    // with two listeners.
                    return Timer.class.getName() + " with actionListeners: " + Arrays.toString(timer.getActionListeners());
                }
                catch (Exception e)
                {
                    // Any failure, including a null timer, is logged and falls through to the
                    // fallback text, so this never returns null.
                    DebugUtilities.printWarning("EventQueueProfiling: Unable to parse timer event (" + e.toString() + ")");
                }

                return "Error: unable to extract event details for " + event;
            }
        };
    }
}
