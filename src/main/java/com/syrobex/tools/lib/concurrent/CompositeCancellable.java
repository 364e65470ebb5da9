/*
 * Collects cancellables and cancels them all at once; after that it refuses further additions with
 * IllegalStateException.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.ArrayList;
import java.util.List;

public class CompositeCancellable  implements Cancellable
  {
  private final List mCancellables = new ArrayList();
  private boolean mCanceled = false;

  public void addCancellable(Cancellable cancellable)
    {
    if (mCanceled)
      {
      throw new IllegalStateException("Cannot add a new cancellable after being canceled");
      }

    mCancellables.add(cancellable);
    }

  public void cancel()
    {
    // Set before iterating, so the composite counts as cancelled even if a member's cancel throws;
    // a second cancel cancels every member again.
    mCanceled = true;

    for (Object mCancellable : mCancellables)
      {
      Cancellable cancellable = (Cancellable) mCancellable;

      cancellable.cancel();
      }
    }
  }
