/*
 * Runs the callable on the caller's thread, returning its result and propagating any exception.
 */
package com.syrobex.rwl.integration;

import java.util.concurrent.Callable;

public class SynchronousCallableExecutor implements CallableExecutor {
	@Override
	public Object execute(Callable callee) throws Throwable {
		return callee.call();
	}
}
