package MelvaVo;

/**
 * Never active; getKeyedSet always throws.
 */
public class ModelHolder extends ObservableToggle
{
	private final ItemLists store;

	public ModelHolder(RealizedStep model)
	{
		store = new ItemLists(model);
	}

	public ItemLists getStore()
	{
		return store;
	}

	public KeyedSet getKeyedSet()
	{
		throw new UnsupportedOperationException();
	}

	public boolean isActive()
	{
		return false;
	}
}
