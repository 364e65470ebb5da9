/*
 * Flushes a display settings owner by refreshing its state on the calling thread, then hands the
 * owner's series key to the callback later on the Swing event thread through invokeLater.
 */
package MelvaVo;

import java.util.prefs.BackingStoreException;

import javax.swing.SwingUtilities;

public class CommitNotifier implements PreferencesFlusher {
   public final StringCallback callback;
   public final DisplaySettings owner;

   public CommitNotifier(DisplaySettings owner, StringCallback callback) {
      this.owner = owner;
      this.callback = callback;
   }

   public void flush() throws BackingStoreException {
      DisplaySettings.refreshState(owner);
      // The series key is read when the queued task runs, not at flush time.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            callback.accept(owner.getSeriesKey());
         }
      });
   }
}
