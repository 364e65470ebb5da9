package com.syrobex.rwl.integration.multimethodreporting.addword;

/**
 * Listener for being notified when custom words changes.
 */
public interface CustomWordChangeListener {

	/**
	 * Called after a change to the custom words has been saved.
	 */
	void customWordChanged();

}
