package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks outstanding realtime requests and tells listeners whether any are active.
 */
public class RealtimeRequestRegistry
{
	private final Set listeners = new HashSet(); //Set<RealtimeListener>
	/**
	 * The keys are held weakly, so a request that is dropped and collected without being released
	 * leaves the map by itself. The values are always null.
	 */
	private final Map activeRequests = new WeakHashMap(); //Map<RealtimeRequest, null>
	
	/**
	 * 
	 * @param listener the listener to add
	 */
	public synchronized void addListener(final RealtimeListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * 
	 * @param listener the listener to remove
	 */
	public synchronized void removeListener(final RealtimeListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * 
	 * @return a copy of the listeners
	 */
	private synchronized Collection copyListeners()
	{
		// Notification iterates over this copy, so listeners run outside the lock and may add or
		// remove listeners while being notified.
		return new ArrayList(listeners); //Collection<RealtimeListener>
	}
	
	/**
	 * A realtime request; if it is garbage collected without being released, it releases itself.
	 */
	public class RealtimeRequest
	{
		private volatile boolean released = false;
		/**
		 * This exception is never thrown. It is built at creation only to record where the request
		 * was made, for the warning in finalize.
		 */
		private final Exception stackTrace = new IllegalStateException("RealtimeRequest not cleaned up properly - requested created with stack:");
		
		public void markReleased()
		{
			released = true;
		}
		
		@Override
		public void finalize() throws Throwable
		{
			// An unreleased request that reaches finalization is unregistered, and listeners are
			// told again so they can see that realtime may have ended.
			if (!released)
			{
				DebugManager.getDefault().printException("WARNING: Found RealtimeRequest that was not removed properly - automatically cleaning up. Problem resolved.", stackTrace);
				unregisterRequest(this);
				notifyListeners();
			}
			
			super.finalize();
		}
	}
	
	/**
	 * 
	 * @return the new, registered request
	 */
	public RealtimeRequest createRequest()
	{
		final RealtimeRequest newRequest = new RealtimeRequest();
		
		registerRequest(newRequest);
		notifyListeners();
		
		return newRequest;
	}
	
	/**
	 * 
	 * @param request the request to release
	 */
	public void releaseRequest(final RealtimeRequest request)
	{
		unregisterRequest(request);
		notifyListeners();
	}
	
	/**
	 * notify all listeners
	 */
	private void notifyListeners()
	{
		// The state is read once and the same value goes to every listener. Listeners may receive
		// an unchanged value.
		final boolean hasActiveRequests = hasActiveRequests();
		final Iterator iterator = copyListeners().iterator();
		while (iterator.hasNext())
		{
			final RealtimeListener listener = (RealtimeListener) iterator.next();
			try
			{
				listener.onRealtimeChanged(hasActiveRequests);
			}
			catch (final Throwable t)
			{
				// Exceptions from listeners are logged and ignored
				DebugManager.getDefault().printException("Caught unexpected exception from RealtimeListener", t);
			}
		}
	}
	
	/**
	 * 
	 * @param newRequest the request to register
	 */
	private synchronized void registerRequest(final RealtimeRequest newRequest)
	{
		activeRequests.put(newRequest, null);
	}
	
	/**
	 * 
	 * @param request the request to unregister
	 */
	private synchronized void unregisterRequest(final RealtimeRequest request)
	{
		activeRequests.remove(request);
		// Marking the request released stops finalize from unregistering it a second time.
		request.markReleased();
	}
	
	/**
	 * 
	 * @return whether any request is active
	 */
	private synchronized boolean hasActiveRequests()
	{
		return !activeRequests.isEmpty();
	}
}
//RealtimeRequestRegistry.java
