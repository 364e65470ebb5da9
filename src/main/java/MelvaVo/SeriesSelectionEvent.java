/*
 * Event carrying a selected FilmBox, with the ToolContext as its source, which getViewer casts
 * back.
 */
package MelvaVo;

import java.util.EventObject;

public class SeriesSelectionEvent extends EventObject
{
	private final FilmBox series;

	public SeriesSelectionEvent(ToolContext viewer, FilmBox series)
	{
		super(viewer);
		this.series = series;
	}

	public ToolContext getViewer()
	{
		return (ToolContext)getSource();
	}

	public FilmBox getSeries()
	{
		return series;
	}
}
