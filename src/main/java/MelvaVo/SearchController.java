package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.GenericCache;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.user.SessionException;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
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
        return CallableUtilities.execute(callable, listener, Invoker.EVENT_THREAD_INVOKER);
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
		return new CachedSeriesLocationLoader((InteleBrowserSearchUrlBuilder) services.getSearchModel(), series, provider, dataCache, executor);
	}

	public void setProvider(final SeriesLocator newSet) {
        provider = newSet;
    }

	/**
	 * Searches the session's image server for the studies that match the criteria: the applet search
	 * of the session's search model, with the criteria as the search form's fields (SearchUrlBuilder,
	 * from the session's patient search configuration). The result is a ListResult of the studies as
	 * data models of the data source, each with its series models hidden in it, and whether the
	 * studies were too many (the server's refusal, or more than the limit); the series models go to
	 * the model cache, where the location loader finds them. The same search within the result
	 * cache's timeout gives the same result. The server's refusals are thrown as the search panes
	 * tell them apart: SessionException, SourceFailureException or SearchException.
	 */
	private static final class SearchCallable implements CancellableCallable {
		private final ProtocolRepository session;
		private final Match criteria;
		private final int resultLimit;
		private final boolean extendSession;
		private final SearchScope searchScope;
		private final SeriesLocator dataSource;
		private final DataModelCache models;
		private final GenericCache results;
		private volatile AppletSearchClient client;
		private volatile boolean cancelled;

		/**
		 * @param resultLimit the most studies the result holds, -1 for all
		 * @param extendSession false for a search that must not extend the user's session (a periodic one)
		 */
		SearchCallable(final ProtocolRepository session, final Match criteria, final int resultLimit, final boolean extendSession,
				final SearchScope searchScope, final SeriesLocator dataSource, final DataModelCache models, final GenericCache results) {
			this.session = session;
			this.criteria = criteria;
			this.resultLimit = resultLimit;
			this.extendSession = extendSession;
			this.searchScope = searchScope;
			this.dataSource = dataSource;
			this.models = models;
			this.results = results;
		}

		public Object call() throws Exception {
			PatientSearchConfig config = session.getPatientSearchSettings().getConfiguration();
			String query = new SearchUrlBuilder(config.getModalityPairs(), config.getPatientIdDelimiter(), extendSession, searchScope)
					.buildUrl(criteria);
			List key = Arrays.asList(new Object[] {query, Integer.valueOf(resultLimit)});
			ListResult cached = (ListResult) results.get(key);
			if (cached != null) {
				return cached;
			}
			InteleBrowserSearchUrlBuilder builder = (InteleBrowserSearchUrlBuilder) session.getSearchModel();
			client = new AppletSearchItem(builder, "?UserName=" + builder.getUserName() + "&SID=" + builder.getSessionId(), query);
			if (cancelled) {
				return null;
			}
			client.performSearch();
			ListResult result;
			switch (client.getResultCode()) {
			case 0:
				result = toResult(client.getResults());
				break;
			case 2:
				result = new ListResult(Collections.EMPTY_LIST, false);
				break;
			case 3:
				result = new ListResult(Collections.EMPTY_LIST, true);
				break;
			case 4:
				return null;
			default:
				throw failure(client);
			}
			results.add(key, result);
			return result;
		}

		/** The studies as data models, their series in the model cache; past the limit the rest are left out. */
		private ListResult toResult(List studies) {
			boolean truncated = resultLimit >= 0 && studies.size() > resultLimit;
			List found = new ArrayList();
			for (Iterator i = (truncated ? studies.subList(0, resultLimit) : studies).iterator(); i.hasNext();) {
				PatientStudyDataModel study = new PatientStudyDataModel((StudySet) i.next(), dataSource);
				for (Iterator j = ((List) study.getProperty(PatientStudyDataModel.HiddenSeriesProperty)).iterator(); j.hasNext();) {
					models.add((DataModel) j.next());
				}
				found.add(study);
			}
			return new ListResult(found, truncated);
		}

		private static Exception failure(AppletSearchClient client) {
			if (client.isSessionExpired()) {
				return new SessionException(SessionException.SESSION_EXPIRED);
			}
			if (client.isBadSessionId()) {
				return new SessionException(SessionException.BAD_SESSION_ID);
			}
			if (client.isRestrictedAccess()) {
				return new SourceFailureException(SearchFailureReason.RESTRICTED_ACCESS);
			}
			return new SearchException(client.getStatusMessage());
		}

		public void cancel() {
			cancelled = true;
			AppletSearchClient running = client;
			if (running != null) {
				try {
					running.cancel();
				}
				catch (java.io.IOException e) {
					Log.exception("Cancelling the search of " + session.getHostName(), e);
				}
			}
		}
	}
}
