package DataStructures;

/**
 * <p>
 * Utility class to help keep track of a tracked object change state. It operates with a StateTracker.
 * </p>
 * <p>
 * Usage for this class once associated with the state tracker could look like this:
 * 
 * <pre>
 * public void threadA()
 * {
 * 	if (mWatcher.hasChanged())
 * 	{
 * 		synchronized (mEventManager)
 * 		{
 * 			mEventManager.setEnabled(true); // for an example, these are not threadsafe calls!
 * 		}
 * 		mWatcher.update();
 * 	}
 * }
 * 
 * public void threadB()
 * {
 * 	synchronized (mEventManager)
 * 	{
 * 		mEventManager.setEnabled(true);
 * 	}
 * 	mWatchedState.change();
 * }
 * </pre>
 * 
 * In the above threadA has a context in which accessing mEventManager is allowed even if synchronized (This works with
 * threadB also sync on the eventManager). Sleep or even potentially costly operation can be done in this "context".
 * </p>
 * 
 */
public final class StateWatcher
{
	private final StateTracker mWatchedState;
	private StateTracker mLastState;



	/**
	 * @param watchedState this state tracker will be the one watched by the state watcher.
	 */
	public StateWatcher(StateTracker watchedState)
	{
		mWatchedState = watchedState;
		// Starts at -1 so the first hasChanged() is true when the watched tracker starts at 0,
		// even before any change().
		mLastState = new StateTracker(true);
	}



	/**
	 * Saves the watched object state in its internal tracker for future hasChanged() calls.
	 */
	public void update()
	{
		// Copies the current count, so every change made up to this call counts as seen.
		mLastState.set(mWatchedState);
	}



	/**
	 * Compares the internal saved state with the current state of the tracked object and indicates if those 2 differ.
	 */
	public boolean hasChanged()
	{
		return mLastState.hasChanged(mWatchedState);
	}
}
