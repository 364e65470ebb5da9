package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.GenericCache;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.List;

/**
 * Every start method must be called on the event dispatch thread, and each one reports back to its
 * listener on that thread.
 */
public final class SearchController implements SearchTaskFactory {
	private static final int cacheTimeoutMillis = 60 * 1000;	// 1 minute
	private static final int shortCacheTimeoutMillis = 5 * 1000;// 5 seconds

	private SeriesLocator provider;

	private final ProtocolRepository services;
    private final DataModelCache executor;
	private final GenericCache resultCache;
	private final GenericCache dataCache;

	public SearchController(final ProtocolRepository services) {
		this.services = services;
        executor = new DataModelCache();
        resultCache  = new GenericCache(shortCacheTimeoutMillis);
		// resultCache keeps search results for 5 seconds. dataCache, which is passed to the
		// location loaders, uses a 60 second timeout.
		dataCache    = new GenericCache(cacheTimeoutMillis);
	}
	
	public TaskController startSearch(final Match criteria, final int requestId, final boolean refresh, final SearchScope searchScope,
			final CallListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The provider is captured when the search starts, so a later setProvider does not affect
        // searches already running.
        final CancellableCallable callable = new SearchCallable(services, criteria, requestId, refresh, searchScope, provider, executor, resultCache);
        TaskController controller = CallableUtilities.execute(callable, listener, Invoker.EVENT_THREAD_INVOKER);
        return controller;
	}

	public TaskController startLoad(final DataModel series, final CallListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        BasicTaskController taskController = new BasicTaskController(Cancellable.NULL_INSTANCE, listener, Invoker.EVENT_THREAD_INVOKER);
		// No background work is done here: the result is set immediately from the hidden series
		// property, and the task uses Cancellable.NULL_INSTANCE.
		taskController.setResult(series.getProperty(PatientStudyDataModel.HiddenSeriesProperty));
		return taskController;
	}
	
	@SuppressWarnings("unchecked")
    public TaskController startComposite(final List series, final CompositeCallListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        final CancellableCallable callable = createCallable(series);
		
        // Start the real task first and hand the composite controller, which
        // reports to the outer listener, to the adapter listener.
		final CompositeTaskCallAdapter compositeListener = new CompositeTaskCallAdapter();
		final TaskController taskController = CallableUtilities.execute(callable, compositeListener, Invoker.EVENT_THREAD_INVOKER);
		// The composite controller reports to the caller's listener. The adapter receives it only
		// after the real task has been started.
		final BasicCompositeTaskController compositeController = new BasicCompositeTaskController(taskController, listener, Invoker.EVENT_THREAD_INVOKER);
		compositeListener.setTaskController(compositeController);
        return compositeController;
	}
	
	@SuppressWarnings("unchecked")
    public CancellableCallable createCallable(final List series) {
		// Like startSearch, this uses the provider current at call time.
		return new SeriesLocationLoader2((InteleBrowserSearchUrlBuilder) services.getSearchModel(), series, provider, dataCache, executor);
	}

	public void setProvider(final SeriesLocator newSet) {
        provider = newSet;
    }
	
}
