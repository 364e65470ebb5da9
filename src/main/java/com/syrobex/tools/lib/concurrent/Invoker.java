/*
 * Strategies for running a Runnable: discard it, queue it on the AWT event dispatch thread, or run
 * it at once on the caller's thread.
 */
package com.syrobex.tools.lib.concurrent;

import java.awt.EventQueue;

public interface Invoker
  {
  Invoker NULL_INVOKER = new Invoker()
  {
  public void invoke(Runnable runnable)
    {
    }
  };

  Invoker EVENT_THREAD_INVOKER = new Invoker()
  {
  public void invoke(Runnable runnable)
    {
    EventQueue.invokeLater(runnable);
    }
  };

  Invoker SYNCHRONOUS_INVOKER = new Invoker()
  {
  public void invoke(Runnable runnable)
    {
    runnable.run();
    }
  };

  void invoke(Runnable runnable);
  }
