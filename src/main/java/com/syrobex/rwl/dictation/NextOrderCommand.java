/*
 * Single-method callback used to move on to the next order.
 */
package com.syrobex.rwl.dictation;

public interface NextOrderCommand {

	public void nextOrder();
}
