/*
 * Builds one Cancellable that cancels a whole group of cancellables, in list order, each time it
 * is cancelled.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.Arrays;
import java.util.List;

public class CancellableUtilities
  {
  public static Cancellable createComposite(List cancellables)
    {
    return new Cancellable()
    {
    public void cancel()
      {
      for (Cancellable cancellable : (List<Cancellable>) cancellables)
        {
        cancellable.cancel();
        }
      }
    };
    }

  public static Cancellable createComposite(Cancellable... cancellables)
    {
    // Arrays.asList wraps the array without copying, so later writes to the passed array are seen
    // by cancel.
    return createComposite(Arrays.asList(cancellables));
    }
  }
