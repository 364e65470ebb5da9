/*
 * Runs a callable and returns its result, letting any failure propagate.
 */
package com.syrobex.rwl.integration;

import java.util.concurrent.Callable;

public interface CallableExecutor {
    Object execute(Callable callable) throws Throwable;
}
