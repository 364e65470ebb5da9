/*
 * Gives the dictation system its WinScribe connection by driving two COM invokers, one for login
 * and one for interaction. A loaded flag makes repeated connect or disconnect calls do nothing.
 * Logon and end-action requests are wrapped in Callables and run through a ComMessageSender, whose
 * loaded flag is kept in step with this one. Any failure from those calls reaches the caller as a
 * WinscribeException.
 */
package com.syrobex.rwl.integration.winscribe;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.ComMessageSender;
import com.syrobex.rwl.integration.winscribe.com32server.WinScribeInteractionInvoker;
import com.syrobex.rwl.integration.winscribe.com32server.WinScribeLoginInvoker;

import ezjcom.JComException;

import java.util.concurrent.Callable;

public class WinscribeCommunicator implements WinscribeInterface {

  private final WinScribeLoginInvoker mWinScribeLoginInvoker;
  private final WinScribeInteractionInvoker mWinScribeInteractionInvoker;
  private final ComMessageSender mComMessageSender;
  private boolean mIsLoaded;

  public WinscribeCommunicator() {
    mIsLoaded = false;
    mWinScribeLoginInvoker = new WinScribeLoginInvoker();
    mWinScribeInteractionInvoker = new WinScribeInteractionInvoker();
    mComMessageSender = new ComMessageSender();
  }

  @Override
  public void connect() throws WinscribeException {
    // Already connected: returns without touching either invoker again.
    if (mIsLoaded) {
      return;
    }

    try {
      DebugManager.getDefault().printTrace("Connect to WinScribeLoginInvoker interface");
      mWinScribeLoginInvoker.connect();

      DebugManager.getDefault().printTrace("Connect to WinScribeInteractionInvoker interface");
      mWinScribeInteractionInvoker.connect();

      // Set only after both invokers connected, so if the interaction invoker fails the flag stays
      // false and a later connect retries both.
      setLoaded(true);
    } catch (JComException e) {
      DebugManager.getDefault().printTrace("Got an error while trying to connect to com32Server: " + e.getMessage());
      throw new WinscribeException("Unable to initialize COM interfaces", e);
    }
  }

  /**
   * Keeps this flag and the sender's flag the same value.
   */
  private void setLoaded(boolean isLoaded) {
    mIsLoaded = isLoaded;
    mComMessageSender.setLoaded(isLoaded);
  }

  @Override
  public void authorLogon(final String serviceUrl, final String winscribeApplicationPath, final String winscribeUsername)
      throws WinscribeException {
    winScribeCall(new Callable() {
      @Override
      public Object call() throws Exception {
        mWinScribeLoginInvoker.authorLogon(serviceUrl, winscribeApplicationPath, winscribeUsername);
        return null;
      }
    });
  }

  @Override
  public void sendEndAction(final String action) throws WinscribeException {
    winScribeCall(new Callable() {
      @Override
      public Object call() throws Exception {
        mWinScribeInteractionInvoker.sendEndAction(action);
        return null;
      }
    });
  }

  @Override
  public void disconnect() {
    // Never connected, or already disconnected: nothing to release.
    if (!mIsLoaded) {
      return;
    }

    try {
      DebugManager.getDefault().printTrace("Disconnect from WinScribeInteractionInvoker interface");
      // Releases the invokers in the reverse of the order connect used.
      mWinScribeInteractionInvoker.disconnect();

      DebugManager.getDefault().printTrace("Disconnect from WinScribeLoginInvoker interface");
      mWinScribeLoginInvoker.disconnect();
      setLoaded(false);
    } catch (JComException e) {
      // The error is logged, not thrown, and the flag stays true, so a later disconnect tries both
      // invokers again.
      DebugManager.getDefault().printException("WinScribeCommunicator failed to disconnect from Com32Server.", e);
    }
  }

  /**
   * Returns whatever the callable returns, which is null for both callers. Catching Throwable
   * wraps errors as well as exceptions.
   */
  private Object winScribeCall(Callable callable) throws WinscribeException {
    try {
      return mComMessageSender.execute(callable);
    } catch (Throwable e) {
      throw new WinscribeException("WinScribe cannot communicate", e);
    }
  }
}
