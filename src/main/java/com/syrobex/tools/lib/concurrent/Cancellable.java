/*
 * A single cancel operation, with a shared instance that does nothing.
 */
package com.syrobex.tools.lib.concurrent;

public interface Cancellable
  {
  Cancellable NULL_INSTANCE = new Cancellable()
  {
  public void cancel()
    {
    }
  };

  void cancel();
  }
