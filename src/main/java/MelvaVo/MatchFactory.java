package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The searches and tests that the loaders build: matches on patient, study and order keys, and
 * the test of a viewer against a workflow item.
 */
public class MatchFactory {
    /**
     * Only static factories; no instance is ever made.
     */
    private MatchFactory() {
    }

    public static Match forPatientId(String patientId) {
        return new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, patientId)));
    }

    /**
     * Studies of any of the patients.
     */
    public static Match forPatientIds(Collection patientIds) {
        // The UIDs are copied into a list before joining, so any Collection works and the caller's
        // collection is left as it is.
        return new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EXACTLYIN,
                Operator.joinOperand(new ArrayList(patientIds)))));
    }

    public static Match forStudyUid(String studyUid) {
        return new Match(new Clause(new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, studyUid)));
    }

    /**
     * The studies of one order: its accession number for its patient.
     */
    public static Match createMatch(String accessionNumber, String patientId) {
        // Both terms go into one clause, which describeClause joins with "and": a study must have
        // both the accession number and the patient ID.
        Clause clause = new Clause(new Term(DicomAttribute.AccessionNumber.getName(), Operator.EQUALS, accessionNumber));
        clause.addTerm(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, patientId));
        return new Match(clause);
    }

    public static String describeClause(Clause clause) {
        // The terms' own text, joined by " and "; a clause with one term gives that term alone.
        return StringUtils.join(clause.getTermList(), " and ");
    }

    /**
     * True for a viewer that shows the workflow item.
     */
    public static Predicate forWorkflowItem(final UniversalWorkflowItemId item) {
        return new Predicate() {
            @Override
            public boolean apply(Object viewer) {
                // The item must not be null. A viewer with no workflow item gives false, and
                // anything but a Viewer throws ClassCastException.
                return item.equals(((Viewer) viewer).getLoadManager().getWorkflowItemId());
            }
        };
    }

    public static boolean matches(Collection viewers, Predicate filter) {
        // False for an empty collection of viewers.
        return Iterables.any(viewers, filter);
    }

    /**
     * Series with any of the series instance UIDs.
     */
    public static Match forUids(Collection seriesUids) {
        return new Match(new Clause(new Term(DicomAttribute.SeriesInstanceUID.getName(), Operator.EXACTLYIN,
                Operator.joinOperand(new ArrayList(seriesUids)))));
    }

    /**
     * Runs the match on each data source at once; the listener gets the study models that all of
     * them found (each source's ListResult), in source order. A source that fails is logged and adds
     * nothing. A search that the user did not ask for (a periodic one) does not extend the session.
     */
    public static TaskController searchStudies(final Match match, List sources, final SearchScope scope,
            final CallListener listener, final boolean extendSession) {
        List bundles = new ArrayList();
        // Each source gets its own final variable, so each bundle's search runs against its own
        // source.
        for (Iterator it = sources.iterator(); it.hasNext();) {
            final SeriesLocator source = (SeriesLocator) it.next();
            // The source is the bundle's context, so a failure is logged against the source that
            // failed.
            bundles.add(new AsynchronousCallableBundle(new AsynchronousCallable() {
                public TaskController call(CallListener partListener) {
                    // NO_TASK: this search is not tied to a search task.
                    return source.getModel().startSearch(match, SearchTaskFactory.NO_TASK, extendSession, scope, partListener);
                }
            }, source));
        }
        // Only the success is reshaped into one flat list; the wrapper passes everything else on
        // to the caller's listener.
        CallListener combining = new CallListenerWrapper(listener) {
            public void handleSuccess(Object results) {
                // The results map holds, per source, either its ListResult or its failure.
                // Failures are only logged here, so one failing source never fails the whole
                // search.
                AccumulatingCallListener.logErrors("Error searching ", (Map) results);
                ImmutableList.Builder models = ImmutableList.builder();
                for (Iterator it = AccumulatingCallListener.extractResults((Map) results).iterator(); it.hasNext();) {
                    models.addAll(((ListResult) it.next()).getItems());
                }
                // The list is immutable, so listeners cannot change what another listener sees.
                super.handleSuccess(models.build());
            }
        };
        return AsynchronousCallableExecutor.doAllFunctions(bundles, new AccumulatingCallListener(combining),
                Invoker.EVENT_THREAD_INVOKER, -1);
    }

    /**
     * The series of the studies that match on the data sources: the search of the studies in the
     * scope, then each found study's series from its data source. The listener hears the series
     * models (an ImmutableList), study after study; a study whose series cannot be had is logged and
     * adds nothing, and a search that ends without studies gives none.
     */
    public static TaskController startSearch(final Match match, final List sources, final SearchScope scope,
            final CallListener listener, final boolean extendSession) {
        // endOfTasks sets an empty list, so a run that ends without setting a result still hears a
        // success with no series rather than nothing.
        final TaskControllerHelper helper = new TaskControllerHelper(listener, Invoker.EVENT_THREAD_INVOKER,
                new TaskControllerHelper.TaskControllerHelperListener() {
                    public void endOfTasks(TaskControllerHelper ended) {
                        ended.setResult(ImmutableList.of());
                    }
                });
        // The series lookup is started from the study search's success, through the same helper.
        // The one controller returned covers both steps, one after the other.
        helper.startNewTask(new AsynchronousCallable() {
            public TaskController call(CallListener searched) {
                return searchStudies(match, sources, scope, searched, extendSession);
            }
        }, new CallAdapter() {
            public void handleSuccess(final Object studies) {
                helper.startNewTask(new AsynchronousCallable() {
                    public TaskController call(CallListener found) {
                        // The studies are this search's flat list of study models, so the lookup
                        // runs on every study that any source found.
                        return SeriesLocatorUtilities.findSeries((List) studies, found);
                    }
                }, new CallAdapter() {
                    public void handleSuccess(Object seriesByStudy) {
                        // As in searchStudies, a study whose series lookup failed is logged and
                        // adds no series.
                        AccumulatingCallListener.logErrors("Error finding the series of ", (Map) seriesByStudy);
                        ImmutableList.Builder series = ImmutableList.builder();
                        for (Iterator it = AccumulatingCallListener.extractResults((Map) seriesByStudy).iterator(); it.hasNext();) {
                            series.addAll((List) it.next());
                        }
                        // The result is set once, after every study's series have been gathered.
                        helper.setResult(series.build());
                    }
                });
            }

            public void handleException(Exception e) {
                // A failed study search ends the whole task with that exception, and no series
                // lookup starts.
                helper.setException(e);
            }
        });
        return helper.getTaskController();
    }

    /**
     * The series of the studies that match on the data sources, in every scope, not extending the
     * session.
     */
    public static TaskController createLoadTask(Match match, List sources, CallListener listener) {
        // A load searches every scope and does not extend the session, like a periodic search.
        return startSearch(match, sources, SearchScope.SEARCH_ALL, listener, false);
    }

    /**
     * The series of the studies that match on the data sources, as createLoadTask finds them.
     */
    public static TaskController searchAsync(Match match, List sources, CallListener listener) {
        return createLoadTask(match, sources, listener);
    }

    /**
     * The messages of the failures, one a line.
     */
    public static String describeFailures(List exceptions) {
        List messages = new ArrayList();
        for (Iterator it = exceptions.iterator(); it.hasNext();) {
            // String.valueOf turns a null message into "null" rather than throwing.
            messages.add(String.valueOf(((Exception) it.next()).getMessage()));
        }
        // An empty list gives an empty string.
        return StringUtils.join(messages, "\n");
    }

    /**
     * The series models by their key (study and series instance UID), each with the data source
     * that holds it.
     */
    public static ImmutableMap createMap(List seriesModels) {
        // A LinkedHashMap keeps the models' order. A later model with the same key replaces the
        // data source but keeps the first one's place.
        Map map = new LinkedHashMap();
        for (Iterator it = seriesModels.iterator(); it.hasNext();) {
            DataModel model = (DataModel) it.next();
            map.put(new StudySeriesKey((String) model.getProperty(DicomAttribute.StudyInstanceUID),
                    (String) model.getProperty(DicomAttribute.SeriesInstanceUID)),
                    model.getProperty(SeriesLocator.DATA_SOURCE));
        }
        // ImmutableMap.copyOf throws NullPointerException if any key or data source is null.
        return ImmutableMap.copyOf(map);
    }

    /**
     * Locates the series keys of the map (key to data source) through their data sources; each
     * location or failure reaches the listener as a part with its key.
     */
    public static TaskController locate(Map seriesSources, CompositeCallListener listener) {
        // Regroups key to source as source to its keys, so each source is asked once for all its
        // series. Sources and keys keep their first-seen order.
        Map bySource = new LinkedHashMap();
        for (Iterator it = seriesSources.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            List keys = (List) bySource.get(entry.getValue());
            if (keys == null) {
                keys = new ArrayList();
                bySource.put(entry.getValue(), keys);
            }
            keys.add(entry.getKey());
        }
        // The listener hears each key's location or failure as a separate part.
        return SeriesLocatorUtilities.locateBySource(bySource, listener);
    }

    /**
     * The series of the study models, each study's from its data source (SeriesLocatorUtilities.findSeries):
     * the listener hears each series model by its series instance UID, and each study whose series
     * could not be had with its failure.
     */
    public static TaskController locate(List studyModels, CallListener listener) {
        // The wrapper reshapes the per-study result before the caller's listener sees it.
        return SeriesLocatorUtilities.findSeries(studyModels, new CallListenerWrapper(listener) {
            public void handleSuccess(Object seriesByStudy) {
                Map found = new LinkedHashMap();
                for (Iterator it = ((Map) seriesByStudy).entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // A failure stays under its study key. A success is spread out by series UID,
                    // so the map mixes study keys with series UIDs.
                    if (entry.getValue() instanceof Exception) {
                        found.put(entry.getKey(), entry.getValue());
                    } else {
                        // With putAll, a series UID that two studies share keeps the model of the
                        // study that comes later.
                        found.putAll(SeriesLocatorUtilities.groupByFormat((List) entry.getValue()));
                    }
                }
                super.handleSuccess(found);
            }
        });
    }

    /** The models of the list that meet the criteria, in order. */
    public static List matchAll(List models, Predicate criteria) {
        return SeriesLocatorUtilities.filterSeries(models, criteria);
    }

    /** Models that name a series. */
    public static Predicate defaultCriteria() {
        return SeriesLocatorUtilities.defaultSeriesFilter();
    }
    /**
     * The series models of the map (series instance UID to model, as SeriesLocatorUtilities.groupByFormat
     * makes it) for the given series models, in their order; a series the map lacks is left out.
     */
    public static List lookupSeries(List seriesModels, Map modelsByUid) {
        List found = new ArrayList();
        for (Iterator it = seriesModels.iterator(); it.hasNext();) {
            // Looked up by series instance UID; a model the map lacks is skipped rather than added
            // as null.
            Object model = modelsByUid.get(((DataModel) it.next()).getProperty(DicomAttribute.SeriesInstanceUID));
            if (model != null) {
                found.add(model);
            }
        }
        return found;
    }

    /**
     * The viewer frames that the series models open in: this version opens a load in the viewer
     * that asked for it, its layout made ready for them.
     */
    public static List createFrames(List seriesModels, Viewer viewer) {
        // The layout is readied before the frame is handed back, so the series can be laid out in
        // it at once.
        viewer.prepareLayout();
        return ImmutableList.of(viewer);
    }

    /**
     * The loaded series (SessionSeries) as the viewer's current ones: a series the current list holds
     * under the same UID is taken from it, the others stay as loaded.
     */
    public static ImmutableList matchToCurrent(Collection currentSeries, List loadedSeries) {
        // Keyed by series UID. If two current series share a UID, the later one wins.
        Map current = new LinkedHashMap();
        for (Iterator it = currentSeries.iterator(); it.hasNext();) {
            SessionSeries series = (SessionSeries) it.next();
            current.put(series.getSeriesUid(), series);
        }
        ImmutableList.Builder matched = ImmutableList.builder();
        for (Iterator it = loadedSeries.iterator(); it.hasNext();) {
            SessionSeries series = (SessionSeries) it.next();
            SessionSeries known = (SessionSeries) current.get(series.getSeriesUid());
            // The current instance is kept where there is one, so the viewer's existing series
            // objects and their state are reused.
            matched.add(known != null ? known : series);
        }
        return matched.build();
    }

    /** The data models of the loaded series (SessionSeries), by series UID; a series without one is left out. */
    public static List toDataModels(List loadedSeries, Map modelsByUid) {
        List models = new ArrayList();
        for (Iterator it = loadedSeries.iterator(); it.hasNext();) {
            Object model = modelsByUid.get(((SessionSeries) it.next()).getSeriesUid());
            // The instanceof test drops both missing entries and any value that is not a
            // DataModel.
            if (model instanceof DataModel) {
                models.add(model);
            }
        }
        return models;
    }

    /** The session's series (SessionSeries) of the series data models, to be laid out in the viewer. */
    public static List toFilmBoxes(List seriesModels, Viewer viewer) {
        List uids = new ArrayList();
        for (Iterator it = seriesModels.iterator(); it.hasNext();) {
            uids.add(((DataModel) it.next()).getProperty(DicomAttribute.SeriesInstanceUID));
        }
        // Copied into a new list, so the caller can change it without touching the series set's
        // result.
        return new ArrayList(viewer.getContext().getSeriesSet().getSeriesForUids(uids));
    }

    /**
     * What a load request of the session's offline dialog does: the chosen series models load
     * into the session's frame, as a new load of the request's type.
     */
    public static LoadRequestListener createListener(final ProtocolRepository session) {
        return new LoadRequestListener() {
            @Override
            public void onLoadRequest(List models, LoadRequestType requestType) {
                GeneralSeriesLoader.loadSeries(session, new LoadContext(requestType), models, new ArrayList());
            }
        };
    }

    /**
     * Finds where the series (SessionSeries) are, to tell which of them can be shown: a series located
     * already keeps its location, the others are located through their data sources. The callback
     * hears the locations (SeriesLocation) of the series whose images are at hand (loaded, or on a
     * server that sends them now), and those of the series located offline or in an archive; then
     * the failures (ExecutionExceptions), if there are any.
     */
    public static Cancellable fetchLocations(List series, final LoadCallback callback) {
        final List online = new ArrayList();
        final List offline = new ArrayList();
        final List failures = new ArrayList();
        final Map bySeriesUid = new LinkedHashMap();
        Map toLocate = new LinkedHashMap();
        for (Iterator it = series.iterator(); it.hasNext();) {
            SessionSeries next = (SessionSeries) it.next();
            // Every series is indexed by UID before any location arrives, since answers come back
            // by series UID only.
            bySeriesUid.put(next.getSeriesUid(), next);
            if (next.hasLocation()) {
                // A location the series already has is used as it is and never asked for again.
                sortLocation(next, next.getLocation(), online, offline);
            } else if (next.getDataSource() != null) {
                toLocate.put(new StudySeriesKey(next.getSeriesHeader().getStudyInstanceUid(), next.getSeriesUid()),
                        next.getDataSource());
            } else {
                // A series with no location and no data source fails at once and is not sent for
                // location.
                failures.add(new ExecutionException(new IOException("No data source for " + next)));
            }
        }
        // When nothing needs locating, the callback runs before this method returns, and there is
        // nothing to cancel.
        if (toLocate.isEmpty()) {
            reportLocations(callback, online, offline, failures);
            return Cancellable.NULL_INSTANCE;
        }
        return locate(toLocate, new CompositeCallListener() {
            public void handlePartialSuccess(Object result, Object context) {
                SeriesLocation location = (SeriesLocation) result;
                // The series is found by the location's UID. If two series share a UID, the one
                // listed last gets the location.
                sortLocation((SessionSeries) bySeriesUid.get(location.getSeriesUid()), location, online, offline);
            }
            public void handlePartialException(Exception e, Object context) {
                failures.add(new ExecutionException("Could not locate " + context, e));
            }
            public void handleCancel() {
            }
            public void handleFinally() {
                // Reports once, with all that was gathered, after every part has answered.
                reportLocations(callback, online, offline, failures);
            }
        });
    }

    private static void sortLocation(SessionSeries series, SeriesLocation location, List online, List offline) {
        SeriesLocationOptions type = location.getType();
        // A loaded series counts as online whatever its location type.
        if (series.isLoaded() || type == SeriesLocationOptions.ONLINE || type == SeriesLocationOptions.AVAILABLE
                || type == SeriesLocationOptions.CACHED) {
            online.add(location);
        } else if (type == SeriesLocationOptions.OFFLINE || type == SeriesLocationOptions.ARCHIVE_KEY) {
            offline.add(location);
        }
    }

    private static void reportLocations(LoadCallback callback, List online, List offline, List failures) {
        // onLoaded is always called, even with both lists empty; onFailed is called only when
        // there are failures.
        callback.onLoaded(online, offline);
        if (!failures.isEmpty()) {
            callback.onFailed(failures);
        }
    }

    /**
     * Locates the series models (a teaching case's) through their data sources and loads the
     * located ones into the session whose data source located them, as SeriesLocatorUtilities.loadSeries
     * does, but the callback hears the locations before the load: the models of the series located
     * online (the case frame is set up and shown with them) and of those located offline or in an
     * archive, then the location failures (ExecutionExceptions), if there are any. The load's
     * failures go to the session's error list, as a study load's do (ViewerSeriesLoadCallback). The
     * location and the load are tracked by the load context.
     */
    public static TaskController findSeriesLocations(final LoadContext loadContext, final List models, final LoadCallback callback) {
        // Built before the location starts, so the answers can be mapped back to models by series
        // UID.
        final Map modelsByUid = SeriesLocatorUtilities.groupByFormat(models);
        TaskController task = SeriesLocatorUtilities.locate(models, new AccumulatingCallListener(new CallAdapter() {
            public void handleSuccess(Object result) {
                List online = new ArrayList();
                List offline = new ArrayList();
                List failures = new ArrayList();
                final Map grouped = new LinkedHashMap();
                // locatedSeries adds the series it could not locate to failures.
                for (Iterator it = SeriesLocatorUtilities.locatedSeries((Map) result, modelsByUid, failures).entrySet().iterator(); it.hasNext();) {
                    Map.Entry located = (Map.Entry) it.next();
                    SeriesLocation location = (SeriesLocation) located.getValue();
                    sortLocation((SessionSeries) located.getKey(), location, online, offline);
                    // Only the series that sortLocation has just put online are loaded, each from
                    // the data source that located it.
                    if (online.contains(location)) {
                        grouped.put(located.getKey(), location.getDataSource());
                    }
                }
                // The callback hears the models, not the locations, and hears them before any load
                // starts.
                reportLocations(callback, matchSeries(online, modelsByUid), matchSeries(offline, modelsByUid), failures);
                // Nothing online means nothing to load, so no load task is tracked.
                if (grouped.isEmpty()) {
                    return;
                }
                loadContext.track(SeriesLocatorUtilities.startLoad(grouped, new LoadCallback() {
                    public void onLoaded(List loadedSeries, List incompleteViewers) {
                    }
                    public void onFailed(List loadFailures) {
                        // The check above keeps grouped non-empty here. All load failures are
                        // reported to the session of the first online series' data source.
                        ErrorLogger.getInstance().reportMessage(ConnectionType.getSession((SeriesLocator) grouped.values().iterator().next()),
                                describeFailures(loadFailures));
                    }
                }));
            }
        }));
        // Both the location task and the later load task are tracked by the load context, so both
        // can be cancelled from it.
        loadContext.track(task);
        return task;
    }

    /**
     * The series models (DataModel) of the series (SessionSeries) made from one (DataModelSeriesHeader),
     * by series instance UID.
     */
    public static Map seriesOf(List series) {
        Map models = new LinkedHashMap();
        for (Iterator it = series.iterator(); it.hasNext();) {
            SessionSeries next = (SessionSeries) it.next();
            // Only series built from a DataModelSeriesHeader have a model; the others are left
            // out.
            if (next.getSeriesHeader() instanceof DataModelSeriesHeader) {
                models.put(next.getSeriesUid(), ((DataModelSeriesHeader) next.getSeriesHeader()).getDataModel());
            }
        }
        return models;
    }

    /**
     * The series models of the map (series instance UID to model, as seriesOf makes it) for the
     * located series (SeriesLocation), in their order; a series the map lacks is left out.
     */
    public static List matchSeries(List locations, Map modelsByUid) {
        List found = new ArrayList();
        for (Iterator it = locations.iterator(); it.hasNext();) {
            Object model = modelsByUid.get(((SeriesLocation) it.next()).getSeriesUid());
            if (model != null) {
                found.add(model);
            }
        }
        return found;
    }

    /**
     * Gives the session's series their locations (SeriesLocation); returns the locations of the
     * series that the session holds, in their order.
     */
    public static ImmutableList matchSeries(SeriesSet seriesSet, ImmutableList locations) {
        ImmutableList.Builder matched = ImmutableList.builder();
        for (Iterator it = locations.iterator(); it.hasNext();) {
            SeriesLocation location = (SeriesLocation) it.next();
            // Each session series with the location's UID is given it, and the location is listed
            // once per such series. A location that matches no series is dropped.
            for (Iterator s = seriesSet.getSeriesForUids(ImmutableList.of(location.getSeriesUid())).iterator(); s.hasNext();) {
                ((SessionSeries) s.next()).setLocation(location);
                matched.add(location);
            }
        }
        return matched.build();
    }

    /**
     * The series that could not be located (ExecutionExceptions): each failure is logged, and the
     * user is told how many there were; their thumbnails say that their location is unknown.
     */
    public static void loadDataModels(ProtocolRepository session, List failures) {
        for (Iterator it = failures.iterator(); it.hasNext();) {
            // Every failure is logged, but the user sees one message that gives only the count.
            Log.exception("Could not get a SeriesLocation", (Exception) it.next());
        }
        ErrorLogger.getInstance().reportMessage(session, "Error getting the series location of " + failures.size() + " series.");
    }
}
