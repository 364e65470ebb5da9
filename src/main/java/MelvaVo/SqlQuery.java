/*
 * Defines a fixed set of named query handles as static constants in a typesafe-enum pattern: the
 * private constructor stores the name and appends the new instance to a shared static list. Class
 * initialization runs the constant initializers in declaration order, so getAllQueries returns a
 * read-only view listing the queries in the order they appear below. SqlQuery does not override
 * equals, so instances compare by identity rather than by name.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlQuery {
	private final String queryName;

	/**
	 * Private, so the constants below are the only instances, and each one registers itself as a
	 * side effect of construction.
	 */
	private SqlQuery(String name) {
		queryName = name;
		registry.add(this);
	}

	public String getQueryName() {
		return queryName;
	}

	/**
	 * This list must be declared above the constants. Static initializers run in textual order, so
	 * a constant created before it would call registry.add on null and fail class initialization.
	 */
	private static final List registry = new ArrayList();

	/**
	 * Callers cannot modify the view, but it is backed by the registry itself rather than a copy.
	 * Calling this first still triggers class initialization, so every constant is registered
	 * before the list is returned.
	 */
	public static List getAllQueries() {
		return Collections.unmodifiableList(registry);
	}

	/**
	 * Declaration order from here down is the order getAllQueries reports.
	 */
	public static final SqlQuery findStudiesWithJoin = new SqlQuery("findStudiesWithJoin");
	public static final SqlQuery findStudy = new SqlQuery("findStudy");
	public static final SqlQuery findSeriesAndStudy = new SqlQuery("findSeriesAndStudy");
	public static final SqlQuery deleteStudyIfEmpty = new SqlQuery("deleteStudyIfEmpty");
	public static final SqlQuery insertStudy = new SqlQuery("insertStudy");
	public static final SqlQuery deleteStudy = new SqlQuery("deleteStudy");
	public static final SqlQuery getInstanceCountsByStudyUids = new SqlQuery("getInstanceCountsByStudyUids");
	public static final SqlQuery findNewSeries = new SqlQuery("findNewSeries");
	public static final SqlQuery findSeries = new SqlQuery("findSeries");
	public static final SqlQuery getSeries = new SqlQuery("getSeries");
	public static final SqlQuery getDicomSeries = new SqlQuery("getDicomSeries");
	public static final SqlQuery getSeriesPath = new SqlQuery("getSeriesPath");
	public static final SqlQuery getStudyInstanceUID = new SqlQuery("getStudyInstanceUID");
	public static final SqlQuery updateSeries = new SqlQuery("updateSeries");
	public static final SqlQuery updateSourceAETitle = new SqlQuery("updateSourceAETitle");
	public static final SqlQuery updatePercentiles = new SqlQuery("updatePercentiles");
	public static final SqlQuery deleteSeries = new SqlQuery("deleteSeries");
	public static final SqlQuery deleteInstancesForSeries = new SqlQuery("deleteInstancesForSeries");
	public static final SqlQuery deleteSeriesIfEmpty = new SqlQuery("deleteSeriesIfEmpty");
	public static final SqlQuery getAllPacsKeysForImagesByAccession = new SqlQuery("getAllPacsKeysForImagesByAccession");
	public static final SqlQuery updateLastInstanceReceiveDate = new SqlQuery("updateLastInstanceReceiveDate");
	public static final SqlQuery findInstances = new SqlQuery("findInstances");
	public static final SqlQuery getInstance = new SqlQuery("getInstance");
	public static final SqlQuery getStudyAndSeriesUID = new SqlQuery("getStudyAndSeriesUID");
	public static final SqlQuery insertImage = new SqlQuery("insertImage");
	public static final SqlQuery deleteImage = new SqlQuery("deleteImage");
	public static final SqlQuery findInstanceUids = new SqlQuery("findInstanceUids");
	public static final SqlQuery findNewSopInstanceUids = new SqlQuery("findNewSopInstanceUids");
	public static final SqlQuery getSchemaVersion = new SqlQuery("getSchemaVersion");
	public static final SqlQuery insertImagesDirectory = new SqlQuery("insertImagesDirectory");
	public static final SqlQuery getImagesDirectoryID = new SqlQuery("getImagesDirectoryID");
	public static final SqlQuery insertOutgoingSeries = new SqlQuery("insertOutgoingSeries");
	public static final SqlQuery insertOutgoingInstance = new SqlQuery("insertOutgoingInstance");
	public static final SqlQuery findAllOutgoingSeries = new SqlQuery("findAllOutgoingSeries");
	public static final SqlQuery findOutgoingSeriesByState = new SqlQuery("findOutgoingSeriesByState");
	public static final SqlQuery findOutgoingInstances = new SqlQuery("findOutgoingInstances");
	public static final SqlQuery findUnsentOutgoingSeries = new SqlQuery("findUnsentOutgoingSeries");
	public static final SqlQuery countUnsentOutgoingSeriesByUid =
			new SqlQuery("countUnsentOutgoingSeriesByUid");
	public static final SqlQuery findOutgoingSeriesIdByCreatedOn =
			new SqlQuery("findOutgoingSeriesIdByCreatedOn");
	public static final SqlQuery getOutgoingSeriesById = new SqlQuery("getOutgoingSeriesById");
	public static final SqlQuery getOutgoingSeriesId = new SqlQuery("getOutgoingSeriesId");
	public static final SqlQuery deleteAllOutgoingSeries = new SqlQuery("deleteAllOutgoingSeries");
	public static final SqlQuery deleteAllOutgoingInstances =
			new SqlQuery("deleteAllOutgoingInstances");
	public static final SqlQuery deleteOutgoingInstancesBySeriesId =
			new SqlQuery("deleteOutgoingInstancesBySeriesId");
	public static final SqlQuery deleteOutgoingSeriesBySeriesId =
			new SqlQuery("deleteOutgoingSeriesBySeriesId");
	/**
	 * This constant carries the same name string as deleteOutgoingInstancesBySeriesId. Because it
	 * is a separate instance, it is a distinct registry entry: identity comparison tells the two
	 * apart, while getQueryName returns equal text for both.
	 */
	public static final SqlQuery deleteOutgoingInstancesBySeriesIdAlt =
			new SqlQuery("deleteOutgoingInstancesBySeriesId");
	public static final SqlQuery updateOutgoingSeries = new SqlQuery("updateOutgoingSeries");
	public static final SqlQuery updateOutgoingSeriesStateByState =
			new SqlQuery("updateOutgoingSeriesStateByState");
	public static final SqlQuery updateOutgoingSeriesStateByCreatedOn =
			new SqlQuery("updateOutgoingSeriesStateByCreatedOn");
	public static final SqlQuery updateOutgoingSeriesStateByStateAndUid =
			new SqlQuery("updateOutgoingSeriesStateByStateAndUid");
	public static final SqlQuery insertIncomingSeries = new SqlQuery("insertIncomingSeries");
	public static final SqlQuery getAllIncomingSeries = new SqlQuery("getAllIncomingSeries");
	public static final SqlQuery getIncomingSeries = new SqlQuery("getIncomingSeries");
	/**
	 * A new query needs only another constant here; its constructor call registers it after the
	 * ones above.
	 */
	public static final SqlQuery deleteIncomingSeries = new SqlQuery("deleteIncomingSeries");

}
