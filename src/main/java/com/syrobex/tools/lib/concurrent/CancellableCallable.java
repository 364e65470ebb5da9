/*
 * Combines a Callable computing a result with a cancel operation in one type.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.concurrent.Callable;

public interface CancellableCallable<T> extends Callable<T>, Cancellable
  {
  }
