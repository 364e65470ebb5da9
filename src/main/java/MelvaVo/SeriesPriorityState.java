/*
 * Pairs each combination of focused and selected series state with a fixed RenderPriority,
 * returned by getSeriesPriority.
 */
package MelvaVo;

public enum SeriesPriorityState
{
	FOCUSED_SELECTED(RenderPriority.FOCUSED_SELECTED), 
	FOCUSED_NORMAL(RenderPriority.FOCUSED_VISIBLE), 
	SELECTED(RenderPriority.SELECTED), 
	NORMAL(RenderPriority.VISIBLE_SERIES);

	private final RenderPriority renderPriority;

	private SeriesPriorityState(RenderPriority renderPriority)
	{
		this.renderPriority = renderPriority;
	}

	public RenderPriority getSeriesPriority()
	{
		return this.renderPriority;
	}
}
