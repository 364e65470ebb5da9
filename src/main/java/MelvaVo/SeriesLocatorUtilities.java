package MelvaVo;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The steps of loading series from their data sources (SeriesLocator.DATA_SOURCE of each model):
 * study models to series models, series models to series locations, locations to the session's
 * series, and the series' images loaded through their data source.
 */
public class SeriesLocatorUtilities {

    /** Models that name a series. */
    public static Predicate seriesFilter() {
        return new Predicate() {
            public boolean apply(Object model) {
                // Any non-null SeriesInstanceUID counts, whatever its value.
                return ((DataModel) model).getProperty(DicomAttribute.SeriesInstanceUID) != null;
            }
        };
    }

    public static Predicate defaultSeriesFilter() {
        return seriesFilter();
    }

    public static List filterSeries(List models, Predicate filter) {
        return Lists.newArrayList(Iterables.filter(models, filter));
    }

    /** The models of every result list that pass the filter, in order. */
    public static List filter(List results, Predicate filter) {
        List models = new ArrayList();
        for (Iterator i = results.iterator(); i.hasNext();) {
            models.addAll((Collection) i.next());
        }
        return filterSeries(models, filter);
    }

    /** Newest study first (DICOM dates sort as text). */
    public static Comparator defaultOrdering() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                // A missing date compares as the text "null". That is greater than any digit
                // string, so undated studies come first in this newest-first order.
                return String.valueOf(((DataModel) b).getProperty(DicomAttribute.StudyDate))
                        .compareTo(String.valueOf(((DataModel) a).getProperty(DicomAttribute.StudyDate)));
            }
        };
    }

    public static List fromResults(List results, Comparator ordering) {
        // The always-true filter only flattens the result lists into one list.
        List models = filter(results, com.google.common.base.Predicates.alwaysTrue());
        Collections.sort(models, ordering);
        return models;
    }

    /** The series models by series instance UID. */
    public static Map groupByFormat(List models) {
        Map byUid = new LinkedHashMap();
        for (Iterator i = models.iterator(); i.hasNext();) {
            DataModel model = (DataModel) i.next();
            // A later model with the same UID replaces the earlier one. Models without a UID share
            // the null key.
            byUid.put(model.getProperty(DicomAttribute.SeriesInstanceUID), model);
        }
        return byUid;
    }

    /** The series of each study model, from the study's data source; one result per study. */
    public static TaskController findSeries(List studies, CallListener listener) {
        List bundles = new ArrayList();
        for (Iterator i = studies.iterator(); i.hasNext();) {
            final DataModel study = (DataModel) i.next();
            bundles.add(new AsynchronousCallableBundle(new AsynchronousCallable() {
                public TaskController call(CallListener partListener) {
                    // Each study is asked of its own data source, so studies from several sources
                    // load side by side.
                    return sourceOf(study).getModel().startLoad(study, partListener);
                }
            }, study));
        }
        // -1 runs every study at once. The accumulating listener hands over all results together
        // when every study is done.
        return AsynchronousCallableExecutor.doAllFunctions(bundles, new AccumulatingCallListener(listener),
                Invoker.EVENT_THREAD_INVOKER, -1);
    }

    public static TaskController load(List studies, CallListener listener) {
        return findSeries(studies, listener);
    }

    public static TaskController findSeriesInfo(List models, CompositeCallListener listener) {
        return locate(models, listener);
    }

    /**
     * The series location of each series model, asked of the model's data source by its key
     * (StudySeriesKey); each location (or failure) reaches the listener as a part with its key, then
     * one handleFinally.
     */
    public static TaskController locate(List models, final CompositeCallListener listener) {
        // Models are keyed by StudySeriesKey, and each part's context is that key.
        return MatchFactory.locate(MatchFactory.createMap(models), listener);
    }

    /**
     * Asks each data source (key) for the locations of its list of series (value); each location
     * (or failure) reaches the listener as a part, then one handleFinally.
     */
    public static TaskController locateBySource(Map bySource, final CompositeCallListener listener) {
        List bundles = new ArrayList();
        for (Iterator i = bySource.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            bundles.add(new AsynchronousCallableBundle(new AsynchronousCallable() {
                // One bundle per data source. It ends when the source's own composite call
                // finishes or is cancelled.
                public TaskController call(final CallListener sourceDone) {
                    return ((SeriesLocator) entry.getKey()).getModel().startComposite((List) entry.getValue(),
                            new CompositeCallListener() {
                                public void handlePartialSuccess(Object result, Object context) {
                                    // Each series' location reaches the caller's listener as soon
                                    // as its source reports it.
                                    listener.handlePartialSuccess(result, context);
                                }
                                public void handlePartialException(Exception e, Object context) {
                                    listener.handlePartialException(e, context);
                                }
                                public void handleCancel() {
                                    sourceDone.handleCancel();
                                }
                                public void handleFinally() {
                                    sourceDone.handleFinally();
                                }
                            });
                }
            }, entry.getKey()));
        }
        return AsynchronousCallableExecutor.doAllFunctions(bundles, new CompositeCallListener() {
            // Left empty because the per-series results already went to the listener. A source's
            // overall result would otherwise be reported twice.
            public void handlePartialSuccess(Object result, Object context) {
            }
            public void handlePartialException(Exception e, Object context) {
                // A failure of a whole source reaches the listener with the source as context.
                listener.handlePartialException(e, context);
            }
            public void handleCancel() {
                listener.handleCancel();
            }
            public void handleFinally() {
                listener.handleFinally();
            }
        }, Invoker.EVENT_THREAD_INVOKER, -1);
    }

    /** The locations by kind (SeriesLocationOptions). */
    public static Map groupByStatus(List locations) {
        Map byKind = new LinkedHashMap();
        for (Iterator i = locations.iterator(); i.hasNext();) {
            SeriesLocation location = (SeriesLocation) i.next();
            // Groups keep the order in which each kind was first seen.
            List group = (List) byKind.get(location.getType());
            if (group == null) {
                group = new ArrayList();
                byKind.put(location.getType(), group);
            }
            group.add(location);
        }
        return byKind;
    }

    /** Each series model becomes a series of the session, kept in the store until it is located. */
    public static void prepareSeries(List models, SeriesSet seriesSet, SeriesCollector store) {
        for (Iterator i = models.iterator(); i.hasNext();) {
            DataModel model = (DataModel) i.next();
            SessionSeries series = seriesSet.getOrCreateSeriesWithDataSource(new DataModelSeriesHeader(model), sourceOf(model));
            store.add(series);
            series.release();
        }
    }

    /** Gives each stored series its location. */
    public static void storeResults(List locations, SeriesCollector store) {
        for (Iterator i = locations.iterator(); i.hasNext();) {
            SeriesLocation location = (SeriesLocation) i.next();
            SessionSeries series = store.get(location.getSeriesUid());
            // Locations for series not in the store are ignored.
            if (series != null) {
                series.setLocation(location);
            }
        }
    }

    /**
     * Loads the images of the stored series that have a location, at most maxLoads at a time (not
     * positive: all at once); each loaded series or failure goes to the listener.
     */
    public static TaskController loadSeries(ProtocolRepository session, SeriesCollector store, int maxLoads,
            final LoadListener listener) {
        List series = new ArrayList();
        for (Iterator i = store.values().iterator(); i.hasNext();) {
            SessionSeries next = (SessionSeries) i.next();
            // Series without a location are skipped, and they get no success or failure report.
            if (next.getLocation() != null) {
                series.add(next);
            }
        }
        return loadAll(series, maxLoads, new AccumulatingCallListener(new CallAdapter() {
            public void handleSuccess(Object result) {
                for (Iterator i = ((Map) result).entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    SessionSeries series = (SessionSeries) entry.getKey();
                    // Each value is either the load result or the Throwable the load failed with.
                    if (entry.getValue() instanceof Throwable) {
                        listener.onError(series.getLocation(), (Throwable) entry.getValue());
                    } else {
                        listener.onEvent(series);
                    }
                }
            }
        }));
    }

    /**
     * Locates the series models, makes them series of the session that their location's data source
     * searches (the session that loads them, whichever session had the focus last) and loads them;
     * the handler hears the loaded series and the failures (ExecutionExceptions). The load is
     * tracked by the load context.
     */
    public static TaskController loadSeries(final LoadContext loadContext, final List models, final LoadCallback handler) {
        final Map modelsByUid = groupByFormat(models);
        TaskController task = locate(models, new AccumulatingCallListener(new CallAdapter() {
            public void handleSuccess(Object result) {
                // Location failures wait here until the load reports, so the handler hears loaded
                // series before failures.
                final List failed = new ArrayList();
                Map grouped = new LinkedHashMap();
                // Only located series are loaded. Models whose location failed are handled only
                // through the failures list.
                for (Iterator i = locatedSeries((Map) result, modelsByUid, failed).entrySet().iterator(); i.hasNext();) {
                    Map.Entry located = (Map.Entry) i.next();
                    grouped.put(located.getKey(), ((SeriesLocation) located.getValue()).getDataSource());
                }
                loadContext.track(startLoad(grouped, new LoadCallback() {
                    public void onLoaded(List loadedSeries, List incompleteViewers) {
                        handler.onLoaded(loadedSeries, incompleteViewers);
                        if (!failed.isEmpty()) {
                            handler.onFailed(new ArrayList(failed));
                            // Cleared after it is passed on, so the same failures are not reported
                            // twice.
                            failed.clear();
                        }
                    }
                    public void onFailed(List failures) {
                        failed.addAll(failures);
                        handler.onFailed(failed);
                    }
                }));
            }
        }));
        // Both the locate step and the later load step are tracked by the load context.
        loadContext.track(task);
        return task;
    }

    /**
     * The series of the located models (DataModel, by series UID), each with its location, made
     * series of the session that their location's data source searches; the location failures are
     * added to the failures (ExecutionExceptions).
     */
    public static Map locatedSeries(Map locations, Map modelsByUid, List failures) {
        Map located = new LinkedHashMap();
        for (Iterator i = locations.values().iterator(); i.hasNext();) {
            Object value = i.next();
            if (value instanceof Throwable) {
                // Wrapped in ExecutionException, the type the handlers receive for every failure.
                failures.add(new ExecutionException((Throwable) value));
                continue;
            }
            SeriesLocation location = (SeriesLocation) value;
            DataModel model = (DataModel) modelsByUid.get(location.getSeriesUid());
            // A location whose UID matches no model is dropped without a failure.
            if (model != null) {
                // The series belongs to the session of its location's data source, not necessarily
                // the caller's.
                located.put(ConnectionType.getSession(location.getDataSource()).getSeriesSet()
                        .getOrCreateSeries(new DataModelSeriesHeader(model), location), location);
            }
        }
        return located;
    }

    /** Each series with its data source. */
    public static Map groupSeries(List series) {
        Map grouped = new LinkedHashMap();
        for (Iterator i = series.iterator(); i.hasNext();) {
            SessionSeries next = (SessionSeries) i.next();
            grouped.put(next, next.getDataSource());
        }
        return grouped;
    }

    /** The known locations by series instance UID. */
    public static Map collectLocations(List series) {
        Map locations = new LinkedHashMap();
        for (Iterator i = series.iterator(); i.hasNext();) {
            SessionSeries next = (SessionSeries) i.next();
            if (next.getLocation() != null) {
                locations.put(next.getSeriesUid(), next.getLocation());
            }
        }
        return locations;
    }

    /**
     * Loads the images of the grouped series (keys); the handler hears the loaded series, then the
     * failures (ExecutionExceptions) if there are any.
     */
    public static TaskController startLoad(Map groupedSeries, final LoadCallback handler) {
        // -1 runs all loads at once, with no limit.
        return loadAll(new ArrayList(groupedSeries.keySet()), -1, new AccumulatingCallListener(new CallAdapter() {
            public void handleSuccess(Object result) {
                List loaded = new ArrayList();
                List failed = new ArrayList();
                for (Iterator i = ((Map) result).entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    if (entry.getValue() instanceof Throwable) {
                        failed.add(new ExecutionException((Throwable) entry.getValue()));
                    } else {
                        loaded.add(entry.getKey());
                    }
                }
                // Called even when nothing loaded, in which case the list is empty. onFailed
                // follows only when something failed.
                handler.onLoaded(loaded, Collections.EMPTY_LIST);
                if (!failed.isEmpty()) {
                    handler.onFailed(failed);
                }
            }
        }));
    }

    /** The workflow record's current frame passes the filter. */
    public static boolean hasMatchingFrame(WorkflowRecord record, Predicate filter) {
        Viewer current = record.getCurrentFrame();
        // False when there is no current frame; the filter is then never asked.
        return current != null && filter.apply(current);
    }

    public static Predicate matcherFor(UniversalWorkflowItemId item) {
        return MatchFactory.forWorkflowItem(item);
    }

    /** The primary frame, when the workflow item can be associated with it; else null. */
    public static Viewer findFrame(WorkflowRecord record, LoadContext loadContext, UniversalWorkflowItemId item) {
        Viewer primary = record.getPrimaryFrame();
        // The primary frame is returned only when it accepts the workflow item; a missing primary
        // frame gives null.
        if (primary != null && primary.getLoadManager().associateWorkflowItem(item, loadContext)) {
            return primary;
        }
        return null;
    }

    private static SeriesLocator sourceOf(DataModel model) {
        return (SeriesLocator) model.getProperty(SeriesLocator.DATA_SOURCE);
    }

    /** Loads each series through its data source; each series is a part of the composite. */
    private static TaskController loadAll(List series, int maxLoads, CompositeCallListener listener) {
        List bundles = new ArrayList();
        for (Iterator i = series.iterator(); i.hasNext();) {
            final SessionSeries next = (SessionSeries) i.next();
            bundles.add(new AsynchronousCallableBundle(new AsynchronousCallable() {
                public TaskController call(CallListener partListener) {
                    return ConnectionType.getSeriesLoader(next.getDataSource()).loadSeries(next.getSeriesHeader(), partListener);
                }
            }, next));
        }
        // maxLoads bounds how many series load at a time, and -1 removes the limit.
        return AsynchronousCallableExecutor.doAllFunctions(bundles, listener, Invoker.EVENT_THREAD_INVOKER, maxLoads);
    }
}
