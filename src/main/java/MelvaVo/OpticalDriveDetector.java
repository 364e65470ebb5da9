/*
 * Finds out once, in the background, whether the optical drive can record, and holds the answer in
 * static state shared by all instances. Each constructor call starts a probe and replaces
 * detectTask. Callbacks added before the answer arrives wait in a queue that WriteCheckListener
 * handles and clears; later ones are handled at once. A callback fires only when the drive can
 * write.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.concurrent.ConcurrentLinkedQueue;

public class OpticalDriveDetector extends HelpController {
  private static final int TIMEOUT_MS = 60000;
  private static volatile TaskController detectTask;
  /**
   * Null until detection finishes, then true or false; volatile so that the listener's write is
   * seen on other threads.
   */
  private static volatile Boolean writeCapable = null;
  private static ConcurrentLinkedQueue pendingCallbacks = new ConcurrentLinkedQueue();

  public OpticalDriveDetector(ProtocolRepository repository) {
    super(repository);

    startDetection(repository.getViewingFrame());
  }


  public void addCallback(WriteCheckCallback callback) {
    EventQueueUtilities.ensureEventDispatcherThread();

    // With a known false result the callback is dropped without being called.
    if (writeCapable != null) {
      if (writeCapable.booleanValue()) {
        callback.onComplete();
      }
    }
    else {
      pendingCallbacks.add(callback);
    }
  }

  private static void startDetection(final HelpSource context) {
    detectTask = CallableUtilities.execute(new DriveWriteProbe(null),
                                           new WriteCheckListener(context),
                                           Invoker.EVENT_THREAD_INVOKER);
  }

  private static Boolean failDetection(HelpSource context) {
    DebugUtilities.printWarning("Failed to detect a CD/DVD drive.");
    return new Boolean(false);
  }

  public static Boolean setWriteCapable(Boolean flag) {
    writeCapable = flag;
    return flag;
  }

  public static Boolean fallbackResult(HelpSource context) {
    return failDetection(context);
  }

  public static Boolean getWriteCapable() {
    return writeCapable;
  }

  public static ConcurrentLinkedQueue getPendingCallbacks() {
    return pendingCallbacks;
  }

  public static TaskController getDetectTask() {
    return detectTask;
  }

}
