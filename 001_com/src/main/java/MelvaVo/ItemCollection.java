package MelvaVo;

/**
 * Adds, removes and finds the position of Series2 items.
 */
public abstract interface ItemCollection
{
	public abstract void add(Series2 series);

	public abstract void remove(Series2 series);

	public abstract int indexOf(Series2 series);
}
