/*
 * Packages one commit of a DisplaySettings' pending changes as a Callable, so the commit runs on
 * whichever thread invokes call().
 */
package MelvaVo;

import java.util.concurrent.Callable;

public final class AtomicCommitTask implements Callable {
   public final DisplaySettings viewer;
   
   public AtomicCommitTask(DisplaySettings viewer) {
      this.viewer = viewer;
   }

   /**
    * Runs commitPending inside runAtomicCommit. The result is always null.
    */
   public Void call() {
      viewer.runAtomicCommit(new Runnable() {
         public void run() {
            // Commits on the same instance that the constructor received.
            DisplaySettings.commitPending(viewer);
         }
      });
      return null;
   }
}
