/*
 * Non-blocking busy flag: acquire claims it and returns true only if it was clear, otherwise
 * false; release clears it.
 */
package MelvaVo;

public class BusyFlag {
  private boolean busy = false;

  private BusyFlag() {
  }

  private synchronized void clearBusy() {
    busy = false;
  }

  /**
   * Synchronized so the check and the set act as one step between threads.
   */
  private synchronized boolean tryAcquire() {
    if (busy) {
      return false;
    } else {
      busy = true;
      return busy;
    }
  }

  public BusyFlag(TemplateMenuCallback callback) {
    this();
  }

  public static void release(BusyFlag flag) {
    flag.clearBusy();
  }

  public static boolean acquire(BusyFlag flag) {
    return flag.tryAcquire();
  }  
}
