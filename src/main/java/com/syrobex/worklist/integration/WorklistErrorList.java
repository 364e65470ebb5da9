package com.syrobex.worklist.integration;

/**
 * When IRW encounters an error, we will add it to the error list. More specifically
 * it will go to the effort of deduplicating this list so only items that have been
 * added once per construction are maintained.
 *
 */
public interface WorklistErrorList {

	/**
	 * Adds the string to the error list as well as displaying it in a popup window if possible.
	 */
	public void add(String message);

	/**
	 * Adds the string to the backing list without displaying it in a window.
	 */
	public void addSilently(String message);
}
