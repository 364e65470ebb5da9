package DataStructures;

/**
 * <p>
 * Utility class to help keep track of changes to an object. Enables checking for changes to an object without using a
 * lock (synchronized) which can be problematic (deadlock) in some complicated graphs.
 * </p>
 * <p>
 * The normal use case for this class is to add a StateTracker in a class you need to track for changes from the outside
 * world. Datatypes to watch for could be Lists, Maps, objects that get modified deep inside its value etc. Each time a
 * piece of code modifies the information, call stateTracker.change(). The StateTracker has nothing to do with the
 * stored data.
 * </p>
 * 
 */
public class StateTracker
{
	/**
	 * Only ever compared for inequality, so its absolute value carries no meaning.
	 */
	private volatile long mStateCounter;



	public StateTracker()
	{
		this(false);
	}



	/**
	 * Creates an instance with either a negative or a zero counter starting value.
	 * 
	 * @param negativeStart true means the counter starts at -1, false means it starts at 0. A negative start makes a
	 *            comparison with a freshly created tracker report a change.
	 */
	public StateTracker(boolean negativeStart)
	{
		if (negativeStart)
		{
			// A tracker starting at -1 differs from any tracker starting at 0, so the first
			// comparison reports a change.
			mStateCounter = -1;
		}
		else
		{
			mStateCounter = 0;
		}
	}



	/**
	 * Increments the state counter.
	 */
	public synchronized void change()
	{
		mStateCounter++;
	}



	/**
	 * No-op except when subclassing. This method allows a subclass to be able to increment the counter when {@link #hasChanged(StateTracker)}
	 * is called. Perhaps it could be used in some lazy initialization cases.
	 */
	public void checkForChange()
	{
		// no-op except when child classes need it
	}



	/**
	 * Synchronizes the internal counter with the given one.
	 * 
	 * @param other
	 */
	public void set(StateTracker other)
	{
		// After this, hasChanged(other) stays false until other.change() is called again.
		mStateCounter = other.mStateCounter;
	}



	/**
	 * Tells if this StateTracker differs from another StateTracker. Calls {@link #checkForChange()} on the other
	 * tracker before comparing the counters.
	 * 
	 * @param other the other state tracker to be compared with
	 * @return true if the counters of both trackers are different.
	 * @see StateWatcher if you need a more strict approach
	 */
	public boolean hasChanged(StateTracker other)
	{
		// Runs first so a subclass can bump its counter before the values are compared.
		other.checkForChange();
		// Several change() calls between two checks show up as a single change.
		return (mStateCounter != other.mStateCounter);
	}
}
