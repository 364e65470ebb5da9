/*
 * Holds a DropOperation together with a SelectablePanel as an unchangeable pair.
 */
package MelvaVo;

public class SeriesPair
{
	private final DropOperation first;
	private final SelectablePanel second;

	public SeriesPair(final DropOperation first, final SelectablePanel second)
	{
		this.first = first;
		this.second = second;
	}

	public DropOperation getFirst()
	{
		return first;
	}

	public SelectablePanel getSecond()
	{
		return second;
	}
}
