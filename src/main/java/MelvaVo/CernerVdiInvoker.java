/*
 * Keeps one process-wide connection to a SearchServerObject and sends accession searches through
 * it. connect creates the object and sets the connected flag only when its connect call succeeds;
 * disconnect clears the flag on success and drops the object. searchAccession hands each search to
 * a shared BoundedExecutor and waits for it to finish. Any failure is logged, not thrown.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import ezjcom.JComException;

import java.util.concurrent.Callable;

public class CernerVdiInvoker {

  private static SearchServerObject invoker = null;
  private static boolean connected = false;
  /**
   * Every search submitted by executeOnVdi goes through this one executor.
   */
  private static final BoundedExecutor executor = new BoundedExecutor(1);

  public static void connect() {
    // A second connect while connected leaves the current object untouched.
    if (isConnected()) {
      return;
    }
    // The object is assigned before connecting, so it stays non-null even if connect throws.
    invoker = new SearchServerObject();
    try {
      invoker.connect();
      connected = true;
    } catch (JComException e) {
      DebugUtilities.printException("CernerVDIInvoker failed to connect to Com32Server.", e);
    }
  }

  public static void disconnect() {
    if (!isConnected()) {
      return;
    }
    try {
      invoker.disconnect();
      connected = false;
    } catch (JComException e) {
      DebugUtilities.printException("CernerVDIInvoker failed to disconnect from Com32Server.", e);
    }
    // The reference is dropped even when disconnect throws, though connected then stays true.
    invoker = null;
  }

  public static boolean isConnected() {
    return connected;
  }

  public static void searchAccession(final String accession) {
    // Searches are skipped only when no object exists. The connected flag is not checked here.
    if (invoker == null) {
      return;
    }
    executeOnVdi(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        DebugUtilities.printTrace("CernerVDI: Sending accession search for acc. num.: " + accession);
        getInvoker().searchByAccession(accession);
        return null;
      }
    }, "Failed to open order in Cerner VDI");
  }

  private static void executeOnVdi(Callable c, String exMessage) {
    try {
      // get() blocks the caller until the task's result is ready. Any Throwable, including a
      // failure raised inside the task, is logged with the given message and swallowed.
      CallableUtilities.execute(c, executor).get();
    } catch (Throwable e) {
      DebugUtilities.printException("Cannot Communicate with Cerner VDI: " + exMessage, e);
    }
  }

  public static SearchServerObject getInvoker() {
    return invoker;
  }

}
