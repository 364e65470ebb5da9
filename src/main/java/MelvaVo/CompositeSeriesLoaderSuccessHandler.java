/*
 * Handles the map that the accumulating listener builds from a loader's locate call. Entries whose
 * value is a Throwable become failures for their key, and the remaining locations are grouped by
 * status. Cached series are loaded at once. Online series are written to the loader's result store
 * and then loaded in a new task on the loader's helper, using the event-thread invoker.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CompositeSeriesLoaderSuccessHandler extends CallAdapter {

	public final CompositeSeriesLoader loader;

	public CompositeSeriesLoaderSuccessHandler(CompositeSeriesLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handleSuccess(Object result) {
		Map groupedLocations = (Map) result;
		for (Iterator entryIt = groupedLocations.entrySet().iterator(); entryIt
				.hasNext();) {
			Map.Entry nextLocation = (Map.Entry) entryIt.next();
			// A Throwable value means locating that key failed; the failure is posted against the
			// model of the key's series UID.
			if (nextLocation.getValue() instanceof Throwable) {
				CompositeSeriesLoader.recordKeyFailure(loader, (Throwable) nextLocation.getValue(),
						(StudySeriesKey) nextLocation.getKey());
			}
		}

		// These are the locations that were found, without the failed entries.
		final List locations = AccumulatingCallListener
				.extractResults(groupedLocations);
		Map dispatchedSeries = SeriesLocatorUtilities.groupByStatus(locations);
		List localCacheSeries = (List) dispatchedSeries
				.get(SeriesLocationOptions.CACHED);
		// The map may lack this status, which gives null and takes the else branch.
		List remoteSeries = (List) dispatchedSeries.get(SeriesLocationOptions.ONLINE);
		// Load the cached series right away
		CompositeSeriesLoader.loadCachedSeries(loader, localCacheSeries);
		// Chain the calls
		if (remoteSeries != null) {
			// The store is filled before the task is built, because the Callable reads the same
			// store when it runs.
			SeriesLocatorUtilities.storeResults(locations, CompositeSeriesLoader.getResultStore(loader));
			Callable loadOperation = new Callable() {
				@Override
				public Object call() throws Exception {
					SeriesLocatorUtilities.loadSeries(CompositeSeriesLoader.getContext(loader),
							CompositeSeriesLoader.getResultStore(loader), -1,
							CompositeSeriesLoader.getTransformListener(loader));
					return null;
				}
			};
			AsynchronousCallable invocationDelegate = new AsynchronousCallable() {
				@Override
				public TaskController call(CallListener callListener) {
					return CallableUtilities.execute(delegate, callListener,
							CompositeSeriesLoader.eventInvoker);
				}

				// This is set by the instance initializer from the local loadOperation.
				public final Callable delegate;

				{
					delegate = loadOperation;
				}
			};
			// The online load runs on the same helper as the locate task, with a listener that
			// only logs its exceptions.
			CompositeSeriesLoader.getHelper(loader).startNewTask(invocationDelegate,
					CompositeSeriesLoader.getErrorListener(loader));
		} else {
			// This is reached whenever no online group exists; only a trace is printed and no
			// failure is recorded.
			DebugManager
					.getDefault()
					.printTrace(
							"Cannot retrieve any series. They are all nearline, offline or unavailable.");
		}

	}

}
