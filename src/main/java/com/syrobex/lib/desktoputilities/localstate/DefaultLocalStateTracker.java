/*
 * Keeps one value per key, stamped with the time it was set, and tells strong and weakly held
 * listeners whenever a key's value changes. Values in the configured timeout set expire lazily:
 * they are removed only when getLocalState reads them after the timeout has passed, and that read
 * fires a null event. Setting null removes the key, and setting the same instance again fires
 * nothing.
 */
package com.syrobex.lib.desktoputilities.localstate;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultLocalStateTracker<K, V> implements LocalStateTracker<K, V> {
	
	/**
	 * Maps each key to its TimestampedLocalState; a key that is absent means there is no state.
	 */
	private final HashMap mStates = new HashMap();
	private final List mListeners = new ArrayList();
	/**
	 * Holds WeakReference entries; an entry whose listener has been collected is pruned the next
	 * time fireEvent runs.
	 */
	private final List mWeakListeners = new ArrayList();
	
	/**
	 * Maximum age, in the units of TimeProvider.getCurrentTime, before a timed-out state expires.
	 */
	private final long mStateTimeout;
	private final TimeProvider mTimeProvider;
	/**
	 * Copied into a set, so the contains check compares by equals.
	 */
	private final ImmutableSet mStatesToTimeout;
	
	public DefaultLocalStateTracker( final long stateTimeout, final TimeProvider timeProvider, final ImmutableList statesToTimeout ) {
		mStateTimeout = stateTimeout;
		mTimeProvider = timeProvider;
		mStatesToTimeout = ImmutableSet.copyOf( statesToTimeout );
	}
	
	public V getLocalState( final K pWorkflowItemId ) {
		final TimestampedLocalState state = (TimestampedLocalState) mStates.get( pWorkflowItemId );
		if( state != null ){
			if( mStatesToTimeout.contains( state.getLocalState() ) ){
				final long now = mTimeProvider.getCurrentTime();
				// The comparison is strictly greater. With a timeout of 1000 and a state set at
				// 5000, a read at 6000 keeps the state and a read at 6001 removes it.
				if( now - state.getTimestamp() > mStateTimeout ){
					mStates.remove( pWorkflowItemId );
					fireEvent( pWorkflowItemId, null );
					return null;
				}
			}
			// States not in mStatesToTimeout never expire.
			return (V) state.getLocalState();
		}
		return null;
	}
	
	public void setLocalState( final K pWorkflowItemId, final V pLocalState ) {
		final TimestampedLocalState state = (TimestampedLocalState) mStates.get( pWorkflowItemId );
		
		if( pLocalState == null && state == null ){
			return;
		}else if( pLocalState != null && state != null && pLocalState == state.getLocalState() ){
			return;
		}
		
		if( pLocalState == null ){
			mStates.remove( pWorkflowItemId );
		}else{
			// The new timestamp restarts the timeout clock for this key.
			final TimestampedLocalState timestampedState = new TimestampedLocalState( pLocalState, mTimeProvider.getCurrentTime() );
			mStates.put( pWorkflowItemId, timestampedState );
		}
		
		fireEvent( pWorkflowItemId, pLocalState );
	}
	
	public void addListener( final LocalStateListener pListener ) {
		mListeners.add( pListener );
	}
	
	public void addWeakListener( final LocalStateListener pListener ) {
		mWeakListeners.add( new WeakReference( pListener ) );
	}
	
	/**
	 * This only touches strong listeners; a listener added through addWeakListener stays until it
	 * is collected.
	 */
	public void removeListener( final LocalStateListener pListener ) {
		mListeners.remove( pListener );
	}
	
	private void fireEvent( final Object pWorkflowItemId, final Object pLocalState ) {
		final LocalStateEvent event = new LocalStateEvent( this, pWorkflowItemId, pLocalState );
		
		// Iterating over a copy lets a listener add or remove listeners inside its callback
		// without a ConcurrentModificationException. Such changes apply from the next event.
		Iterator iterator = new ArrayList( mListeners ).iterator();
		while( iterator.hasNext() ){
			final LocalStateListener listener = (LocalStateListener) iterator.next();
			listener.stateChanged( event );
		}
		
		iterator = new ArrayList( mWeakListeners ).iterator();
		while( iterator.hasNext() ){
			final WeakReference ref = (WeakReference) iterator.next();
			final LocalStateListener listener = (LocalStateListener) ref.get();
			if( listener == null ){
				// Removing from the live list is fine here because iteration runs over the copy.
				mWeakListeners.remove( ref );
			}else{
				listener.stateChanged( event );
			}
		}
	}
	
}
