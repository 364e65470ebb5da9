package MelvaVo;

/**
 * A layout's series loader: told when a series is selected into the layout, deselected from it,
 * and when the layout should refresh for it.
 */
public abstract interface ItemCollection
{
	public abstract void onSelect(Series2 series);

	public abstract void onDeselect(Series2 series);

	public abstract void onRefresh(Series2 series);
}
