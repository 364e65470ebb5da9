package com.syrobex.tools.lib.threading;

/**
 * Utilities for locks.
 */
public class LockUtilities {

  /**
   * This method runs the given {@link Runnable} objects while holding the locks on both {@code
   * lock1} and {@code lock2}.
   *
   * <p>The locks are acquired in a specific order to avoid a potential deadlock between them. In
   * particular, the one with the lower identityHashCode is always acquired first.
   *
   * @param lock1 Lock object 1. Cannot be null.
   * @param lock2 Lock object 2. Cannot be null.
   * @param runnable the specified runnable. Cannot be null
   */
  @SuppressWarnings({"checkstyle:innerassignment"})
  public static void runWithTwoLocks(Object lock1, Object lock2, Runnable runnable) {

    int thisLockHashCode = System.identityHashCode(lock1);
    int otherLockHashCode = System.identityHashCode(lock2);

    // Ordering by identity hash gives every pair one global order, so two threads locking the same
    // pair never wait on each other crosswise.
    Object firstToLock, secondToLock;

    if (thisLockHashCode < otherLockHashCode) {
      firstToLock = lock1;
      secondToLock = lock2;
    } else if ((thisLockHashCode == otherLockHashCode) && (lock1 != lock2)) {
      //two different objects with the same identityHashCode cannot be ordered
      //reliably, so they are rejected
      String className = lock1.getClass().getName();
      throw new IllegalArgumentException("Two distinct " + className
          + " objects should not have the same identityHashCode.");
    } else {      
      firstToLock = lock2;
      secondToLock = lock1;
    }

    //To avoid potential deadlocks with synchronized blocks:
    //must make sure that the objects are always locked in the same order.
    synchronized (firstToLock) {
      synchronized (secondToLock) {
        // Both monitors are released on exit, even when the runnable throws.
        runnable.run();
      }
    }
  }
}
