/*
 * A unit of work whose run produces a result, with an abort hook for stopping it early.
 */
package com.syrobex.rwl.util.transaction;

public interface Transaction
{
	Object run() throws Exception;

	void abort();
}
