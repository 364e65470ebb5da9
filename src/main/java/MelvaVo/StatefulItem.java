package MelvaVo;

import java.util.Set;

public abstract class StatefulItem extends ObservableToggle implements DataSourceView
{
	/**
	 * Replaced as a whole on every update rather than changed in place.
	 */
	private KeyedSet state;

	public StatefulItem(KeyedSet state)
	{
		this.state = state;
	}

	public KeyedSet getSource()
	{
		return state;
	}

	/**
	 * Computes the new state from the current state and the given set.
	 */
	public abstract KeyedSet computeState(KeyedSet observed, Set sourceState);

	/**
	 * Update our local copy of the state
	 */
	public void updateState(Set stateSet)
	{
		// The new state is assigned before listeners are notified, so notified listeners read the
		// updated state.
		this.state = computeState(state, stateSet);
		notifyListener();
	}

	public Set getStateSet()
	{
		return state.getKeys();
	}

}
