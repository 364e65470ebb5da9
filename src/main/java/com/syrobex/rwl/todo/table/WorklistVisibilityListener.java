/*
 * Callback that receives true or false as a worklist's visibility changes.
 */
package com.syrobex.rwl.todo.table;

public interface WorklistVisibilityListener {
	public void visibilityChanged(boolean isVisible);
}
