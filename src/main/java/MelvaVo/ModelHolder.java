/*
 * Holds a render model built once from a realized step and hands that same instance out through
 * getStore.
 */
package MelvaVo;

/**
 * Never active; getSource always throws.
 */
public class ModelHolder extends ObservableToggle
{
	private final RenderModel store;

	public ModelHolder(RealizedStep model)
	{
		// Each holder builds its own model, so two holders of one step get separate RenderModel
		// instances.
		store = new RenderModel(model);
	}

	public RenderModel getStore()
	{
		return store;
	}

	public KeyedSet getSource()
	{
		throw new UnsupportedOperationException();
	}

	public boolean isActive()
	{
		return false;
	}
}
