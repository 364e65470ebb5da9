package com.syrobex.lib.desktoputilities.localstate;

/**
 * This tracker is used to keep track of a local state per workflow item.
 *
 */
public interface LocalStateTracker<K, V> {
	
	/**
	 * Returns null when no state is stored. Reading can itself clear an expired state and notify
	 * listeners.
	 */
	public V getLocalState( K pWorkflowItemId );
	
	/**
	 * Setting the state to null will make the state reset to null and also delete any previously stored state.
	 * Pass a non null value to save the state and retrieve it later.
	 */
	public void setLocalState( K pWorkflowItemId, V pLocalState );

	public void addListener( LocalStateListener pListener );
	
	/**
	 * Holds the listener only weakly, so the caller must keep its own reference. removeListener
	 * does not detach listeners added here.
	 */
	public void addWeakListener( LocalStateListener pListener );

	public void removeListener( LocalStateListener pListener );

}
