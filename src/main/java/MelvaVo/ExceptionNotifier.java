package MelvaVo;

import DateUtilities.DateStringBuilder;

import GuiUtilities.Event.ExceptionHandler;

import Notification.NotificationType;
import Notification.Notifier;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.List;

/**
 * Logs exceptions that occur in the viewer and reports them to the
 * viewer's notifier.
 */
public class ExceptionNotifier implements ExceptionHandler
{
   private ProtocolRepository m_viewer;

   /**
    * Creates a new ExceptionNotifier
    * @param viewer The viewer that owns this instance
    */
   public ExceptionNotifier(ProtocolRepository viewer)
   {
      m_viewer = viewer;
   }

   /**
    * Logs the given exception and notifies it through the viewer's notifier.
    * @param event The event during which the exception occured
    * @param context An informative message about what is being attempted
    * when the exception occured, if such information is available
    * @param t An exception or error that occured that might want
    *          to be notified to the main application
    * @param trace A stack trace from the time the event was put on the event queue.
    *              Used as additional information.
    */
   @Override
   public void handleException(EventObject event, String context, Throwable t,
         Exception trace)
   {
      // Stays empty unless the event is an ActionEvent, so a null or non-action event still yields
      // a usable title below.
      String command = "";
      if(event instanceof ActionEvent)
      {
         command = ((ActionEvent)event).getActionCommand();
         // The action command is folded into the context, so both the log entry and the
         // notification body name the action being handled.
         context = context + " (handling action " + command + ")";
      }
      
      // Logging comes first, so the exception is recorded even if notifying fails further down.
      Log.exception(context, t);
      // The enqueue-time trace is optional; notifyException always passes null here.
      if(trace != null)
      {
         Log.exception("Event fired with the following stack trace:", trace);
      }

      // Any failure while building or sending the notification is caught and logged, so reporting
      // an exception never throws out of this handler.
      try
      {
         // The title is the date-and-hour string, the exception class name, the fixed tag and the
         // action command, joined by spaces. It holds no message text, so it is the same for every
         // exception of one class and command within one date-and-hour value.
         final String errorTitle = DateStringBuilder.getCurrentDateAndHour()
               + " "
               + t.getClass().getName()
               + " "
               + "IV_1"
               + " "
               + command;
         m_viewer.getNotifier().notifyMajorOnlyOnce(errorTitle,
               context + ": " + t + "\n" + Notifier.getContext(m_viewer.getUsername(), t),
               NotificationType.INTERNAL,
               "IV_1");
      }
      catch(Throwable tt)
      {
         Log.exception("Error notifying about previous exception", tt);
      }
   }

   /**
    * Utility method to notify an exception that can be invoked from anywhere.
    * @param event Event from a UI widget, or null if it's from elsewhere
    * @param message Usually an indication about what was being attempted
    * when the exception happened
    * @param t The throwable to notify after
    */
   public static void notifyException(EventObject event, String message, Throwable t)
   {
      // Known harmless exceptions are dropped entirely and are not even logged.
      if(isKnownHarmlessException(t))
      {
         return;
      }

      ProtocolRepository viewer = null;

      // try to use the frame that it came from
      HelpSource source = EventSources.getBaseFrameFrom(event);
      // Prefer the viewer that owns the frame the event came from. With no frame or no context,
      // fall back to the open sessions.
      if(source != null && source.getContext() != null)
      {
         viewer = source.getContext();
      }
      else
      {
         // the event did not come from a frame; take the first viewer session.
         List list = WorkflowService.getInstance().getSessions();
         // With no sessions the viewer stays null, and the exception is only logged.
         if(list.size() > 0)
         {
            viewer = (ProtocolRepository)list.get(0);
            if(list.size() > 1)
            {
               // With several sessions the first is an arbitrary choice, so the message says so.
               message += " (notifying to arbitrary server because multiple viewer sessions found)";
            }
         }
      }

      if(viewer != null)
      {
         viewer.getExceptionHandler().handleException(event, message, t, null);
      }
      else
      {
         Log.exception(message, t);
      }
   }

   /**
    * Checks whether the exception is a NullPointerException thrown from one of
    * the known AWT/Swing locations that are not notified.
    * @param t The exception
    * @return Whether the exception was due to a known mundane cause that you might
    * want to ignore.
    */
   public static boolean isKnownHarmlessException(Throwable t)
   {
      boolean retVal = false;
      // Only a NullPointerException can be harmless; every other throwable is reported.
      if(t instanceof NullPointerException)
      {
         StackTraceElement[] elements = t.getStackTrace();
         // The two top frames are compared, so a missing or shorter stack trace counts as not
         // harmless.
         if(elements != null && elements.length >= 2)
         {
            StackTraceElement element1 = elements[0];
            StackTraceElement element2 = elements[1];

            if(element1 != null && element2 != null)
            {
               // Both the throwing frame and its caller must match one listed pair. Prefix
               // matching ignores the file and line suffix that StackTraceElement.toString
               // appends.
               retVal =
                  (element1.toString().startsWith("sun.awt.image.OffScreenImageSource.sendPixels")
                     && element2.toString().startsWith("sun.awt.image.OffScreenImageSource.produce"))
                  ||(element1.toString().startsWith("javax.swing.SwingUtilities.computeIntersection")
                     && element2.toString().startsWith("javax.swing.RepaintManager.paintDirtyRegions"));
            }
         }
      }

      return retVal;
   }
}
