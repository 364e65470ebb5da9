package com.syrobex.rwl.dictation;

/**
 * This interface is used by the Dictation Controller to notify errors.
 */
public interface DictationControllerErrorListener {
	/**
	 * This notifies that the lock is held by someone else.
	 *
	 * @param failureMessage HTML formatted message that you can display
	 * @param failureTitle Title for the message
	 */
	void lockIsAlreadyTaken(String failureMessage, String failureTitle);

	/**
	 * The current dictation could not be started for an unknown reason. Simply display the error message to the user
	 * if you need.
	 *
	 * @param message HTML formatted message that can be displayed
	 */
	void unknownError(String message);
}
