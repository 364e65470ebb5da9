/*
 * Builds a profiling description for mouse events that names the event, the window it was sent to
 * and, where found, the component under the pointer. The window is known only when the event's
 * source is itself a Window; the component is then found by reflectively calling the window's
 * private Container lookup at the event's coordinates. A missing window or a failed lookup
 * shortens the text rather than failing the profiling log.
 */
package GuiUtilities.Event.Profiling;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.reflection.ReflectionUtils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MouseEventProfiling
{
    public static ProfilingEventQueueInterceptor.EventDescriptionExtractor createDescriptionExtractor()
    {
        return new ProfilingEventQueueInterceptor.EventDescriptionExtractor()
        {
            @Override
            public boolean matches(AWTEvent event)
            {
                // ProfilingEventQueueInterceptor uses the first extractor in its list that
                // matches, so this one takes every MouseEvent.
                return (event instanceof MouseEvent);
            }

            @Override
            public String extractDescription(AWTEvent event)
            {
                // The cast relies on matches having accepted the event first, which
                // extractEventDescription checks before calling this.
                MouseEvent mouseEvent = (MouseEvent)event;
                String description = mouseEvent.toString();
                // Despite its name this holds the whole window part, e.g. " on window [x=10,y=20],
                // size [800x600], title: "Main"".
                String windowDimensions = " on window " + getWindowDescription(event);

                Component component = getMouseEventTargetComponent(mouseEvent);
                // When no component is found the suffix is empty, so the text ends after the
                // window part.
                String componentDescription = component == null ? "" : " on component " + component.toString();
                return description + windowDimensions + componentDescription;
            }

            private String getWindowDescription(AWTEvent event)
            {
                Window window = getWindow(event);

                if (window == null)
                {
                    return "unknown window";
                }

                String dimensionString = getWindowDimensionString(window);
                String title = window.toString();

                // Only frames and dialogs have a title here; any other window keeps its toString
                // as the title.
                if (window instanceof JFrame)
                {
                    title = ((JFrame)window).getTitle();
                }
                else if (window instanceof JDialog)
                {
                    title = ((JDialog)window).getTitle();
                }

                return dimensionString + ", title: \"" + title + "\"";
            }

            private String getWindowDimensionString(Window window)
            {
                return "[x="+window.getX() + ",y=" + window.getY() + "], size [" + window.getWidth() + "x" + window.getHeight() + "]";
            }

            private Window getWindow(AWTEvent event)
            {
                Object source = event.getSource();

                if (source == null)
                {
                    return null;
                }

                // A mouse event whose source is a component rather than a window yields null,
                // which also skips the component lookup.
                if (!(source instanceof Window))
                {
                    return null;
                }

                return (Window)source;
            }

            private Component getMouseEventTargetComponent(MouseEvent mouseEvent)
            {
                Window window = getWindow(mouseEvent);

                if (window == null)
                {
                    return null;
                }

                // Any reflection failure is logged as a warning and gives null, so the description
                // just omits the component.
                try
                {
                    return getMouseEventTarget(mouseEvent, window);
                }
                catch (Exception e)
                {
                    DebugUtilities.printWarning("EventQueueProfiling: Unable to parse mouse event (" + e.getMessage() + ")");
                    return null;
                }
            }

            private Component getMouseEventTarget(MouseEvent mouseEvent, Window window) throws NoSuchMethodException, IllegalAccessException,
                    InvocationTargetException
            {
                // Calls Container's private getMouseEventTarget(int, int, boolean) on the window
                // with the event's x and y and true; those coordinates are relative to the source,
                // which here is the window.
                return (Component)ReflectionUtils.invokePrivateMethod(Container.class, window, "getMouseEventTarget", new Class[] { Integer.TYPE,
                        Integer.TYPE, Boolean.TYPE }, mouseEvent.getX(), mouseEvent.getY(), true);
            }
        };
    }
}
