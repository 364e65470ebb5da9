package MelvaVo;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.Map;

/**
 * Receives the results of a series search. Implementations return null when no further work is
 * started.
 */
public interface ResultCallback
{
	/**
	 * Notifies the listener of any results that have been found
	 * 
	 * @param results
	 *            maps each series key to the result found for it
	 * @return a cancellable for any further work, or null
	 */
	Cancellable onResults(Map results);
}
