package MelvaVo;

/**
 * A layout's series loader: told when a series is selected into the layout, deselected from it,
 * and when the layout should refresh for it.
 */
public abstract interface ItemCollection
{
	public abstract void onSelect(SessionSeries series);

	public abstract void onDeselect(SessionSeries series);

	public abstract void onRefresh(SessionSeries series);
}
