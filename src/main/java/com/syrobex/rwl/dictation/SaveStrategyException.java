/*
 * Checked exception for a failed save of a draft, dictation or signature. It accepts only four
 * cause types and extends the message with the action name, the item id and advice to retry.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.dictation.transfermanager.FileAccessException;
import com.syrobex.rwl.dictation.transfermanager.OutOfSpaceException;
import com.syrobex.rwl.integration.multimethodreporting.exception.ReportTextProviderException;

import java.io.IOException;

@SuppressWarnings("serial")
public class SaveStrategyException extends Exception {

	private final String mActionName;
	private final UniversalWorkflowItemId mItemId;

	/**
	 * Any cause outside the four allowed types throws IllegalArgumentException. A null cause fails
	 * with NullPointerException instead, because getClass is called on it.
	 */
	public SaveStrategyException(String message, Exception cause, String actionName, UniversalWorkflowItemId itemId) {
		super(message, cause);
		if (!validException(cause)) {
			throw new IllegalArgumentException("Unsupported exception class: " + cause.getClass());
		}

		mActionName = actionName;
		mItemId = itemId;
	}

	/**
	 * These typed overloads let callers pass those causes directly; each cast selects the checking
	 * constructor.
	 */
	public SaveStrategyException(String message, IOException cause, String actionName, UniversalWorkflowItemId itemId) {
		this(message, (Exception)cause, actionName, itemId);
	}

	public SaveStrategyException(String message, FileAccessException cause, String actionName, UniversalWorkflowItemId itemId) {
		this(message, (Exception)cause, actionName, itemId);
	}

	public SaveStrategyException(String message, OutOfSpaceException cause, String actionName, UniversalWorkflowItemId itemId) {
		this(message, (Exception)cause, actionName, itemId);
	}

	/**
	 * Example: message "Disk full" with action name "draft" and item id X reads "Disk full", a
	 * blank line, then "Try again in a few minutes to save the draft for X." followed by the PACS
	 * administrator advice.
	 */
	public String getMessage() {
		return super.getMessage() + "\n\nTry again in a few minutes to save the " + mActionName + " for " + mItemId + ".\n"
				+ " If the problem persists, contact your PACS administrator.";
	}

	private static boolean validException(Exception e) {
		return e instanceof IOException || e instanceof FileAccessException || e instanceof OutOfSpaceException
				|| e instanceof ReportTextProviderException;
	}

}
