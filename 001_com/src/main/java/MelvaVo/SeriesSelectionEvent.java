package MelvaVo;

import java.util.EventObject;

/**
 * Event fired by a viewer when a film box becomes the selected series.
 */
public class SeriesSelectionEvent extends EventObject
{
	private final FilmBox series;

	public SeriesSelectionEvent(HelpTopic viewer, FilmBox series)
	{
		super(viewer);
		this.series = series;
	}

	public HelpTopic getViewer()
	{
		return (HelpTopic)getSource();
	}

	public FilmBox getSeries()
	{
		return series;
	}
}
