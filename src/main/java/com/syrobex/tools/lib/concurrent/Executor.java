/*
 * Re-declares the standard executor contract in this package, adding no methods.
 */
package com.syrobex.tools.lib.concurrent;

@Deprecated
public interface Executor extends java.util.concurrent.Executor
  {
  void execute(Runnable command);
  }
