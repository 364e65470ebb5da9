/*
 * Routes a call's cancellation to the progress tracker provider most recently set through
 * setState; getState exposes that same provider's tracker.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallListener;

public abstract class CancellableCallListener implements CallListener {
   private ProgressTrackerProvider listener;
   
   public CancellableCallListener() {
      // Starts as NULL_PROVIDER, so handleCancel works before setState is called.
      listener = ProgressTrackerProvider.NULL_PROVIDER;
   }

   @Override
   public void handleCancel() {
      listener.dispose();
   }
   
   public void setState(ProgressTrackerProvider state) {
      // The previous provider is not disposed here, so only the one current when handleCancel runs
      // gets disposed.
      this.listener = state;
   }
   
   public TemplateManager getState() {
      return listener.getProgressTracker();
   }
}
