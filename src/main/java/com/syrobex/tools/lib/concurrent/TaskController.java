package com.syrobex.tools.lib.concurrent;

import java.util.concurrent.TimeoutException;

/**
 * Generic task controller to encapsulate both action and cancellable as a single instance.
 */
public interface TaskController extends Cancellable
  {
  Object get() throws ExecutionException, InterruptedException, CancellationException;

  /**
   * The timeout is in an unstated unit; TimeoutException means the task is unfinished, not failed.
   */
  Object get(long timeout) throws ExecutionException, InterruptedException, CancellationException, TimeoutException;

  boolean isCancelled();

  boolean isDone();

  void cancel();
  }
