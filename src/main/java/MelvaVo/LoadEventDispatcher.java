/*
 * Broadcasts series load outcomes to registered StatusListener objects: a successful load, an
 * error tied to a series location, or an error tied to a loaded series. Registering listeners and
 * taking a snapshot of them share the object's monitor, while each fire method loops over a copy
 * outside that lock, so listeners may register or unregister during a callback. A listener that
 * throws does not stop delivery to the rest; its failure is logged and reported through the
 * Notifier.
 */
package MelvaVo;

import DateUtilities.DateStringBuilder;

import Notification.NotificationType;
import Notification.Notifier;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoadEventDispatcher
{
   /**
    * A set, so adding the same listener twice still delivers each event to it once; iteration
    * order is unspecified.
    */
   private Set listeners = new HashSet();
   private Notifier notifier;

   public LoadEventDispatcher(Notifier notifier)
   {
      this.notifier = notifier;
   }

   public synchronized void addListener(StatusListener listener)
   {
      listeners.add(listener);
   }

   public synchronized void removeListener(StatusListener listener)
   {
      listeners.remove(listener);
   }

   /**
    * Returns a fresh copy so callers iterate without holding the lock and never see concurrent
    * changes.
    */
   public synchronized List getListeners()
   {
      return new ArrayList(listeners);
   }

   public void fireLoadEvent(SessionSeries series)
   {
      for (StatusListener listener : (List<StatusListener>) getListeners())
      {
         try
         {
            listener.onImageLoaded(series);
         }
         catch (Throwable ex)
         {
            reportListenerFailure(listener, series.getSeriesUid(), ex);
         }
      }
   }

   public void fireLocalizedMessage(LocalizedMessage message, SeriesLocation loc)
   {
      for (StatusListener listener : (List<StatusListener>) getListeners())
      {
         try
         {
            listener.onError(message, loc);
         }
         catch (Throwable ex)
         {
            reportListenerFailure(listener, loc.getSeriesUid(), ex);
         }
      }
   }

   public void fireLocalizedEvent(LocalizedMessage message, SessionSeries series)
   {
      for (StatusListener listener : (List<StatusListener>) getListeners())
      {
         try
         {
            listener.onImageError(message, series);
         }
         catch (Throwable ex)
         {
            reportListenerFailure(listener, series.getSeriesUid(), ex);
         }
      }
   }

   /**
    * Logs the failure, then builds a title from the current date and hour, the exception class and
    * the tag IV_1, and a message naming the series, listener, exception and its context. The same
    * tag goes to notifyMajorOnlyOnce as its key. A failure while reporting is caught and only
    * logged, so the fire loop moves on to the next listener.
    */
   private void reportListenerFailure(StatusListener listener, String seriesUID, Throwable ex)
   {
      try
      {
         Log.exception("Unexpected exception while calling LoadEventDispatcher.fireSeriesOpen()", ex);
         StringBuilder title = new StringBuilder();
         title.append("LoadEventListener failure: ");
         title.append(DateStringBuilder.getCurrentDateAndHour());
         title.append(" ");
         title.append(ex.getClass().getName());
         title.append(" ").append("IV_1");

         StringBuilder message = new StringBuilder();
         message.append("Error dispatching Series load event for series: ");
         message.append(seriesUID);
         message.append(" listener: ");
         message.append(listener);
         message.append(" error: ");
         message.append(ex);
         message.append("\n");
         message.append(Notifier.getContext(ex));
         notifier.notifyMajorOnlyOnce(title.toString(), message.toString(), NotificationType.INTERNAL, "IV_1");
      }
      catch (Throwable notifyFailure)
      {
         Log.exception("Error notifying dispatch error", notifyFailure);
      }
   }
}
