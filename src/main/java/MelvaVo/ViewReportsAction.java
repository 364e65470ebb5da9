/*
 * Tool plugin, always enabled, that creates a view reports frame extender. It can open reports for
 * a study by announcing the study's first series as loaded to the providers collected from the
 * viewer's menu handlers.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.ArrayList;
import java.util.List;

public class ViewReportsAction extends ToolPlugin
{
	public ViewReportsAction()
	{
		super();
	}

	public boolean isEnabled()
	{
		return true;
	}

	public String getDisplayName()
	{
		return "View Reports";
	}

	public HelpView createView(HelpSource help)
	{
		return new ViewReportsFrameExtender(help);
	}

	/**
	 *  Open a view reports panel for the given study.
	 */
	public static void openReports(Viewer viewer, SessionStudy study)
	{
		if (study == null)
			return;
		// Only the first series is used; a study with no series makes get(0) throw.
		SessionSeries series = (SessionSeries)study.getSeries().get(0);
		SeriesHeader seriesHeader = series.getSeriesHeader();
		SeriesLocator locator = series.getDataSource();
		List<SeriesLoadListener> list = collectMenuProviders(viewer);
		for (SeriesLoadListener listener : list)
		{
			listener.onSeriesLoaded(viewer, locator, seriesHeader, false);
		}
	}

	private static List collectMenuProviders(Viewer viewer)
	{
		List list = new ArrayList();
		// Every toolbar item of every handler is gathered, and openReports treats each one as a
		// SeriesLoadListener.
		for (HelpView provider : (List<HelpView>)viewer.getMenuManager().getHandlers())
		{
			list.addAll(provider.getToolbarItems());
		}
		return list;
	}
}
