/*
 * Process-wide registry of active names. Each add or remove changes the set under the instance
 * lock and then fires a ModalityEvent outside the lock; readers get an immutable snapshot copy.
 */
package MelvaVo;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

public final class EventSource
{
	private static EventSource instance;
	private Set activeNames = Sets.newHashSet();

	private EventSource()
	{
	}

	/**
	 * The static synchronized modifier locks on the class, so concurrent first calls create a
	 * single instance.
	 */
	public synchronized static EventSource getInstance()
	{
		if (instance == null)
			instance = new EventSource();
		return instance;
	}

	public void addName(String name)
	{
		synchronized (this)
		{
			activeNames.add(name);
		}
		// Fires even when the name was already present.
		ExceptionDispatcher.getInstance().fireEvent(new ModalityEvent(this));
	}

	public void removeName(String name)
	{
		synchronized (this)
		{
			activeNames.remove(name);
		}
		ExceptionDispatcher.getInstance().fireEvent(new ModalityEvent(this));
	}

	public synchronized ImmutableSet getNames()
	{
		return ImmutableSet.copyOf(activeNames);
	}
}
