/*
 * Contract for running a transaction and returning its result, with timeout and cancellation
 * signalled through the declared exceptions.
 */
package com.syrobex.rwl.util.transaction;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public interface TransactionExecutor
{
	Object execute(Transaction transaction) throws Exception, CancellationException, TimeoutException;
}
