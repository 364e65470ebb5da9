package com.syrobex.lib.desktoputilities.filtering;

/**
 * This interface allows clients to be notified when the model changes.
 */
public interface TodaysFilterModel$ModelChangeListener
{
	/**
	 * Called with no details; listeners must re-read the model.
	 */
	public void modelChanged();
}
