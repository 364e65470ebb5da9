/*
 * Declares the no-argument call that produces a prior-orders searcher.
 */
package com.syrobex.rwl.todo.engine;

public interface PriorOrderSearcherFactory {
	PriorOrdersSearcher build();
}
