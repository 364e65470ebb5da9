package MelvaVo;

import java.util.concurrent.Callable;

public final class AtomicCommitTask implements Callable {
   public final ViewerContext4 viewer;
   
   public AtomicCommitTask(ViewerContext4 viewer) {
      this.viewer = viewer;
   }

   /**
    * Runs commitPending inside runAtomicCommit. The result is always null.
    */
   public Void call() {
      viewer.runAtomicCommit(new Runnable() {
         public void run() {
            ViewerContext4.commitPending(viewer);
         }
      });
      return null;
   }
}
