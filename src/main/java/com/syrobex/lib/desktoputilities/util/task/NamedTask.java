package com.syrobex.lib.desktoputilities.util.task;

/**
 * A task named for the user by what it does to what, such as "delete" and "quick text".
 */
public interface NamedTask
{
	String getActionName();

	/**
	 * The thing acted on; getActionName gives the verb.
	 */
	String getObjectName();
}
