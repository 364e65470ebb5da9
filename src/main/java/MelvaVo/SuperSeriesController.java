/*
 * Two listeners registered in the constructor share the suppressed flag. SeriesStateEvents set it
 * while loading is not done, and DefaultToolExtension events clear every super series only while
 * it is false. Toggling and queries map a FilmBox to its index in the image layout, and do nothing
 * for a null box or a negative index.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

/**
 * Tracks the super series state of a viewer's image layout and clears it when the
 * layout changes while no series loading is in progress.
 */
public class SuperSeriesController implements SuperSeriesSupport
{
	private final ToolContext viewer;

	private final EventListener reloadListener;

	private final EventListener syncListener;

	private boolean suppressed = false;

	public SuperSeriesController(ToolContext viewer)
	{
		this.viewer = viewer;
		reloadListener = createReloadListener();
		syncListener = createSyncListener();
		// The flag starts false, so layout events reset super series until the first loading event
		// arrives.
		viewer.addEventListener(DefaultToolExtension.class, reloadListener);
		viewer.addEventListener(SeriesStateEvent.class, syncListener);
	}

	public boolean isSuperSeries(FilmBox filmbox)
	{
		if (!isValidSeries(filmbox))
		{
			return false;
		}
		return viewer.getImageLayout().isSuperSeriesAt(getSeriesIndex(filmbox));
	}

	public void toggleSuperSeries(FilmBox filmbox)
	{
		if (!isValidSeries(filmbox))
		{
			return;
		}
		int index = getSeriesIndex(filmbox);
		// After the toggle, the film box repaints and a ViewEvent tells other listeners the layout
		// changed.
		viewer.getImageLayout().toggleSuperSeriesAt(index);
		filmbox.repaint();
		viewer.fireEvent(new ViewEvent(viewer));
	}

	private boolean isValidSeries(FilmBox filmbox)
	{
		if (filmbox == null)
		{
			return false;
		}
		return getSeriesIndex(filmbox) >= 0;
	}

	private int getSeriesIndex(FilmBox filmbox)
	{
		return LayoutUtils.indexOfView(filmbox);
	}

	private EventListener createReloadListener()
	{
		return new EventListener()
		{
			public void eventReceived(EventObject e)
			{
				if (isSuppressed(SuperSeriesController.this))
				{
					return;
				}
				resetSuperSeries(SuperSeriesController.this);
			}
		};
	}

	private void clearAllSuperSeries()
	{
		// With no layout yet, there is nothing to clear and no event is fired.
		if (viewer.getImageLayout() == null)
		{
			return;
		}
		boolean reset = false;
		for (int i = 0; i < viewer.getImageLayout().getSeriesCount(); i++)
		{
			if (viewer.getImageLayout().isSuperSeriesAt(i))
			{
				viewer.getImageLayout().toggleSuperSeriesAt(i);
				reset = true;
			}
		}
		// At most one ViewEvent fires per call; e.g. three series with two super series give two
		// toggles and a single event, and none fires when nothing was set.
		if (reset)
		{
			viewer.fireEvent(new ViewEvent(viewer));
		}
	}

	private EventListener createSyncListener()
	{
		return new EventListener()
		{
			public void eventReceived(EventObject e)
			{
				// Loading has started/finished, disable/enable the listener.
				SeriesStateEvent sse = (SeriesStateEvent)e;
				setSuppressed(SuperSeriesController.this, !sse.isDone());
			}
		};
	}

	public static boolean isSuppressed(SuperSeriesController superSeriesController)
	{
		return superSeriesController.suppressed;
	}

	public static void resetSuperSeries(SuperSeriesController superSeriesController)
	{
		superSeriesController.clearAllSuperSeries();
	}

	public static boolean setSuppressed(SuperSeriesController superSeriesController, boolean val)
	{
		return superSeriesController.suppressed = val;
	}
}
