package com.syrobex.rwl.dataservice.live;

import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import DataStructures.CollectionUtilities;
import DataStructures.GenericCache;

import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.worklistservice.lib.WorklistClient;
import com.syrobex.worklistservice.lib.WorklistOrderValidationUtilities;
import com.syrobex.worklistservice.lib.WorklistQueryResult;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;
import com.syrobex.worklistservice.lib.WorklistServices1;
import com.syrobex.worklistservice.lib.WorklistServices3;
import com.syrobex.worklistservice.lib.WorklistServices4;
import com.syrobex.worklistservice.lib.exception.UnsupportedQueryServiceException;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Proxy for the WorklistServices. Provides caching for the Worklist queries
 */
public final class LiveWorklistServices implements WorklistServices4 {

	/**
	 * Expiry time for patient id cache entries, passed to GenericCache; repeated patient id
	 * queries within this window share one server call.
	 */
	private static final int PATIENT_ID_CACHE_EXPIRY_TIME = 5000;
	private final GenericCache mPatientIdCache;
	private final SessionInfoProvider mSessionInfoProvider;
	private final WorklistServicesProvider mWorklistServicesProvider;
	private final Set mSupportedVersions;
	private final Map mServiceProperties;
	/**
	 * Volatile so that a data service set from one thread is seen by query threads without further
	 * locking.
	 */
	private volatile LiveWorklistDataService mIvWorklistDataService;

	/**
	 * Constructor.
	 *
	 * @param sessionInfoProvider the provider for the session information
	 * @param supportedVersions the major versions supported by the server
	 * @param serviceProperties the properties for the server.
	 */
	public LiveWorklistServices(
					final SessionInfoProvider sessionInfoProvider,
					final Set supportedVersions,
					final Map serviceProperties
	) {
		this(sessionInfoProvider,
						supportedVersions,
						serviceProperties,
						createDefaultWorklistServicesProvider(),
						new GenericCache(PATIENT_ID_CACHE_EXPIRY_TIME));
	}

	public LiveWorklistServices(
					final SessionInfoProvider sessionInfoProvider,
					final Set supportedVersions,
					final Map serviceProperties,
					final WorklistServicesProvider worklistServicesProvider,
					final GenericCache patientIdCache
	) {
		mSessionInfoProvider = sessionInfoProvider;
		mWorklistServicesProvider = worklistServicesProvider;
		// Versions and properties are kept as final copies; properties stay null when none were
		// given, which getServiceProperties reports as unsupported.
		mSupportedVersions = CollectionUtilities.finalSet(supportedVersions);
		mServiceProperties =
						(serviceProperties == null ? null : CollectionUtilities.finalMap(serviceProperties));
		mPatientIdCache = patientIdCache;
	}

	/**
	 * Gets the count of active Orders in the system. Orders are grouped according to the input
	 * lists according to the index of the list.
	 * <p/>
	 * For example, To acquire two different counts--one for root orders and one for all other
	 * orders--the following usage is prescribed:
	 * <code>
	 * List queryList:
	 * queryList.add(new Match(OrderAdapter.getOrderIdentifier(), Expression.eq(true, OrderAdapter.getIsRoot())));
	 * queryList.add(new Match(OrderAdapter.getOrderIdentifier(), Expression.eq(false, OrderAdapter.getIsRoot())));
	 * </code>
	 *
	 * @param queryList the query list to execute
	 * @return a list of counts in the order of the input query list.
	 */
	public List getOrderCount(final List queryList)
					throws ServiceException {
		final WorklistServices1 worklistQueryClient = getWorklistClient();
		return worklistQueryClient.getOrderCount(queryList);
	}

	/***
	 * A mechanism to get a collection of orders matching the supplied search criteria.
	 *
	 * @param match defines the search criteria.
	 */
	public MatchResult query(final Match match) throws ServiceException {
		return query(match, true);
	}

	private MatchResult query(final Match match, final boolean withReports) throws ServiceException {
		final MatchResult returnValue;
		// Only queries consisting solely of a patient id go through the cache; every other query
		// goes straight to the server.
		if (WorklistSearchUtilities.containsOnlyPatientIdQuery(match)) {
			returnValue = searchPatientId(match, withReports);
		} else {
			returnValue = queryServer(match, withReports);
		}
		return returnValue;
	}

	/**
	 * A mechanism to get a collection of orders matching the supplied search criteria excluding the
	 * report fields.
	 *
	 * @param match defines the search criteria.
	 */
	public MatchResult queryWithoutReports(final Match match)
					throws ServiceException {
		return query(match, false);
	}

	/**
	 * Retrieve orders for a patient, with caching the query result, to reduce the amount of query
	 * calls performed. If query is tried for the same patient id twice (or more) within the cache
	 * expiry time, then all subsequent requests return the same result for it.
	 *
	 * @param match the patient id query
	 * @return the matched orders
	 * @throws ServiceException on failure
	 */
	private MatchResult searchPatientId(final Match match, final boolean withReports)
					throws ServiceException {
		DebugManager.getDefault().printTrace("IVWS: Processing query for patient id = " + WorklistSearchUtilities.getQueryPatientId(match));
		final String queryPatientId = WorklistSearchUtilities.getQueryPatientId(match);
		// This placeholder goes into the cache before the server is asked, so callers that arrive
		// while the query is running find it and block on it rather than querying again.
		final PatientIdQueryResult emptyCacheResult = new PatientIdQueryResult(queryPatientId);
		// The key includes withReports, so a query with reports and one without for the same
		// patient id are cached and sent separately.
		final PatientIdQueryResult cached = (PatientIdQueryResult) mPatientIdCache.addConditional(
						new PatientIdQueryCacheKey(queryPatientId, withReports), emptyCacheResult);

		// addConditional hands back the entry already stored under this key when there is one, so
		// a different instance means an earlier or concurrent caller owns the query; this thread
		// then waits on that caller's result instead of sending its own.
		if (cached != emptyCacheResult) {
			DebugManager.getDefault().printTrace("IVWS: Query result for patient Id " + queryPatientId + " returned from the cache.");
			return cached.getResult();
		}

		DebugUtilities.printTrace("IVWS: Query for patient ID " + queryPatientId + " sent to server");
		try {
			MatchResult serverResult = queryServer(match, withReports);
			DebugManager.getDefault().printTrace("IVWS: Query for patient ID " + queryPatientId + " gets the result from server.");
			// setResult checks that the result's patient id matches the placeholder's, and throws
			// IllegalStateException otherwise.
			emptyCacheResult.setResult(serverResult);
			return serverResult;
		} catch (ServiceException e) {
			// The failure is recorded before rethrowing so that threads waiting on the placeholder
			// are released with the same exception instead of waiting out the full timeout.
			emptyCacheResult.setException(e);
			throw e;
		}
	}

	private MatchResult queryServer(final Match match, final boolean withReports)
					throws ServiceException {

		final WorklistServices1 worklistQueryClient = getWorklistClient();
		boolean hasQueryBeenModified = false;
		final MatchResult tempMatchResult = doQueryAndAccountForReports(worklistQueryClient, match, withReports);

		// The server result is rebuilt with validated orders, keeping the degraded-mode flag;
		// validation reports through the data service's notifier, so setWorklistDataService must
		// have been called before any query.
		WorklistQueryResult queryResult = (WorklistQueryResult) tempMatchResult.getResult();
		// Validate the incoming data
		queryResult = new WorklistQueryResult(
						queryResult.isDegradedMode(),
						WorklistOrderValidationUtilities.validateOrders(
										queryResult.getOrders(),
										mIvWorklistDataService.getNotifier()
						)
		);

		// hasQueryBeenModified is always false here, so filtering runs only when the server
		// reports a superset.
		if (hasQueryBeenModified ||
						tempMatchResult.isSuperset()) {
			// if we've modified the query, implicitly the returned collection must be adjusted.
			// if the returned collection is a superset, then we need to only return the subset.
			if (WorklistSearchUtilities.isSupported(match)) {
				queryResult = new WorklistQueryResult(
								queryResult.isDegradedMode(),
								WorklistSearchUtilities.filterOrders(queryResult.getOrders(), match)
				);
			} else {
				// A superset that the client cannot filter would return orders outside the match,
				// so the query fails instead.
				throw new UnsupportedQueryServiceException(
								"Neither server nor client " +
												"support query: "
												+ ComparableMatch.getStringEquivalent(
												match
								));
			}
		}
		// Orders are registered against the data service only after validation and filtering, so
		// only the orders returned to the caller are registered.
		WorklistDataServiceRegistry.register(mIvWorklistDataService, queryResult.getOrders());
		// The superset flag is passed as false because any superset has already been filtered down
		// above; truncation is passed through from the server.
		return MatchResult.create(
						match,
						queryResult,
						false,
						tempMatchResult.isTruncated()
		);
	}

	private MatchResult doQueryAndAccountForReports(final WorklistServices1 worklistQueryClient, final Match match, final boolean withReports)
					throws ServiceException {
		// Leaving out reports needs WorklistServices3; older clients can only run the full query,
		// so a request without reports is refused instead of silently sent with reports.
		if (!(worklistQueryClient instanceof WorklistServices3) && !withReports) {
			throw new UnsupportedProtocolException(
							"withReports cannot be false if the server does not support WorklistServices3.");
		} else if (withReports) {
			return worklistQueryClient.query(match);
		} else {
			return ((WorklistServices3) worklistQueryClient).queryWithoutReports(match);
		}
	}

	/**
	 * Gets the map of all key/value pair properties associated with the system that WorklistServices2 is registered.
	 *
	 * @return a Map of key/value pairs.
	 */
	public Map getServiceProperties()
					throws ServiceException {
		// A null map means the server was built without service properties, which is taken as no
		// WorklistServices2 support.
		if (getCachedServiceProperties() == null) {
			throw new UnsupportedProtocolException(
							"This server does not support WorklistServices2.");
		} else {
			return getCachedServiceProperties();
		}
	}

	/**
	 * Discovers if the major version is supported by the current server.
	 *
	 * @param major the major version number.
	 * @return true if the version is supported; false otherwise.
	 */
	public boolean supportsMajorVersion(final int major) {
		return mSupportedVersions.contains(major);
	}

	private Map getCachedServiceProperties() {
		return mServiceProperties;
	}

	/**
	 * A new client is created on every call from the current session's URL, user and session id,
	 * so a change of session takes effect on the next query.
	 */
	private WorklistServices1 getWorklistClient()
					throws ServiceException {
		return mWorklistServicesProvider.createWorklistClient(
						mSessionInfoProvider.getBaseUrl(),
						mSessionInfoProvider.getUsername(),
						mSessionInfoProvider.getSessionId()
		);
	}

	/**
	 * Sets the worklist data service for this instance. The value set is safely visible from any
	 * other thread.
	 *
	 * @param dataService the worklist data service
	 */
	public void setWorklistDataService(final LiveWorklistDataService dataService) {
		mIvWorklistDataService = dataService;
	}

	private static WorklistServicesProvider createDefaultWorklistServicesProvider() {
		return new WorklistServicesProvider() {

			public WorklistServices1 createWorklistClient(
							URL serviceURL, String username, String sessionId)
							throws ServiceException {
				return WorklistClient.createWorklistClient(serviceURL, username, sessionId);
			}

		};
	}

	/**
	 * Cache key for patient id queries, distinguishing queries with and without reports.
	 */
	private static final class PatientIdQueryCacheKey {
		private final String mPatientId;
		private final boolean mWithReports;

		PatientIdQueryCacheKey(final String patientId, final boolean withReports) {
			mPatientId = patientId;
			mWithReports = withReports;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int first = 1;
			first = prime * first + ((mPatientId == null) ? 0 : mPatientId.hashCode());
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false; equals
			// compares the same two fields, null patient ids included.
			return prime * first + (mWithReports ? 1231 : 1237);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final PatientIdQueryCacheKey other = (PatientIdQueryCacheKey) obj;
			if (mPatientId == null) {
				if (other.mPatientId != null) {
					return false;
				}
			} else if (!mPatientId.equals(other.mPatientId)) {
				return false;
			}
			if (mWithReports != other.mWithReports) {
				return false;
			}
			return true;
		}
	}

	/**
	 * A provider for {@link com.syrobex.worklistservice.lib.WorklistServices1} instances.
	 */
	public interface WorklistServicesProvider {

		/**
		 * Creates a {@link WorklistClient} to then create the actual proxy.
		 *
		 * @throws com.syrobex.lib.serialization.exception.ServiceException when the Client Proxy cannot be loaded.
		 */
		WorklistServices1 createWorklistClient(URL serviceURL, String username, String sessionId) throws ServiceException;
	}

}
