/*
 * Receives the outcome of the drive write probe and stores it in OpticalDriveDetector's shared
 * state: the probe's result on success, and false on an exception or cancel. handleFinally then
 * runs the queued callbacks when the drive can write, and empties the queue either way.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.util.Iterator;

public final class WriteCheckListener implements CallListener {
  public final HelpSource context;

  public WriteCheckListener(HelpSource context) {
    super();
    this.context = context;
  }

  public void handleResult(Boolean result) {
    OpticalDriveDetector.setWriteCapable(result);
  }

  public void handleException(Exception ex) {
    OpticalDriveDetector.setWriteCapable(OpticalDriveDetector.fallbackResult(context));
  }

  public void handleCancel() {
    OpticalDriveDetector.setWriteCapable(OpticalDriveDetector.fallbackResult(context));
  }

  public void handleFinally() {
    if (OpticalDriveDetector.getWriteCapable() != null) {
      boolean writeCapable = OpticalDriveDetector.getWriteCapable().booleanValue();

      DebugUtilities.printTrace("Optical drive can write=" + writeCapable);

      // The queue is cleared after the loop even when the drive cannot write, so those callbacks
      // are dropped without being called.
      for (Iterator i = OpticalDriveDetector.getPendingCallbacks().iterator(); i.hasNext();) {
        WriteCheckCallback callback = (WriteCheckCallback) i.next();
        if (writeCapable) {
          callback.onComplete();
        }
      }
      OpticalDriveDetector.getPendingCallbacks().clear();
    }
  }

  public void handleSuccess(Object result) {
    handleResult((Boolean) result);
  }
}
