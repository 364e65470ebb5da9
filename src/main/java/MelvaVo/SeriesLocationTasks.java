/*
 * Looks up where one series is stored. createSeriesLocationTask builds a cancellable lookup keyed
 * by study and series UID, and getOnlineSeries runs it on the calling thread. An empty result or a
 * non-online location becomes an exception.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.util.List;

public class SeriesLocationTasks
{
	public static CancellableCallable createSeriesLocationTask(SessionSeries series) {
		StudySeriesKey seriesKey = new StudySeriesKey(series.getStudy().getStudyUid(),
											 series.getSeriesUid());
		return series.getDataSource().getModel().createCallable(ImmutableList.of(seriesKey));
	}

	public static PacsSeriesLocation getOnlineSeries(SessionSeries series, CancellableCallable locationTask) throws Exception {
		List locations = (List) locationTask.call();

		if (locations.isEmpty()) {
			throw new Exception("No series location for series: " + series.getSeriesUid());
		}

		// Only the first element of the first result is examined; any other locations are ignored.
		PacsSeriesLocation location = (PacsSeriesLocation) ((Object[]) locations.get(0))[0];
		if (location.getType() != SeriesLocationOptions.ONLINE) {
			throw new Exception("No online location for series: " + series.getSeriesUid());
		}

		return location;
	}
}
