/*
 * Starts a composite call that reports to a listener and returns a controller for it.
 */
package com.syrobex.tools.lib.concurrent;

public interface CompositeAsynchronousCallable
  {
  TaskController compositeCall(CompositeCallListener callListener);
  }
