/*
 * Loads structured report documents for prior studies in the background and shows them in a
 * results panel. startLoad finds series locations for the requests and stores them per study. When
 * the panel is or should be shown, it runs a document load task whose callback, on the event
 * thread, stores the loaded items and shows the study. Three synchronized maps hold the state:
 * series UIDs per study, locations per key, and loaded items per study. Loaded items carry file
 * paths, and those files are deleted whenever items are replaced or reset. Workflow events reset
 * everything, and OneView events for another item hide the panel.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import GuiUtilities.Event.EventListener;

import com.garberex.dicom.Person;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProgressivePriorLoader {
    private final Viewer viewer;
    private final ResultsPanel srPanel;
    /**
     * Maps a study UID to the set of series UIDs found for it. hasLoadedStudy checks only this
     * map, so a study counts there once its locations are known.
     */
    private final Map seriesUidsByStudy = Collections.synchronizedMap(new HashMap());
    private final Map documentsByKey = Collections.synchronizedMap(new HashMap());
    private final Map itemsByStudy = Collections.synchronizedMap(new HashMap());
    private final EventListener loadListener;
    private final WorkflowItemListener visibilityListener;
    /**
     * Holds the most recently started load; the cancel handle from loadDocuments cancels whatever
     * task is stored here when it runs.
     */
    private TaskController loadTask;

    public ProgressivePriorLoader(Viewer viewer, StructuredReportViewer parent) {
        this.viewer = viewer;
        srPanel = new ResultsPanel(viewer.getContext(), parent);
        // The load handler and both listeners stay registered for the loader's lifetime; this
        // class never removes them.
        this.viewer.addLoadHandler(new StudyLoadRequestHandler(this));
        visibilityListener = createVisibilityListener(srPanel, viewer);
        viewer.getContext().addListener(OneViewEvent.class, visibilityListener);
        loadListener = createEventListener();
        this.viewer.addEventListener(WorkflowEvent.class, loadListener);
    }

    public Cancellable startLoad(LoadRequestType type, List requests, String studyUid, boolean showAfterLoad) {
        SeriesLocationFinder finder = new SeriesLocationFinder(requests, createResultCallback(type,
                showAfterLoad, studyUid));
        finder.start();
        return finder;
    }

    private ResultCallback createResultCallback(final LoadRequestType type, final boolean showResults,
            final String studyUid) {
        return new ResultCallback() {
            @Override
            public Cancellable onResults(Map results) {
                storeDocuments(results, type);

                // Locations are always stored. Documents are loaded only for a known study when
                // showing was requested or the panel is already visible; otherwise a no-op cancel
                // handle is returned.
                return (studyUid != null) && (showResults || srPanel.isShowing())
                        ? loadDocuments(results.values(), type, studyUid)
                        : Cancellable.NULL_INSTANCE;
            }
        };
    }

    public boolean hasLoadedStudy() {
        return seriesUidsByStudy.containsKey(getCurrentStudyUid());
    }

    public void showCurrentStudy() {
        final String s = getCurrentStudyUid();
        if (s == null)
            return;

        // A study that is fully loaded is shown from memory. Otherwise its stored locations are
        // loaded again with LOAD_IN_CURRENT, which replaces earlier items when it completes.
        if (isStudyLoaded(s)) {
            showStudy(s);
        } else {
            loadDocuments(getDocumentsForStudy(s), LoadRequestType.LOAD_IN_CURRENT, s);
        }
    }

    private List getDocumentsForStudy(String s) {
        List list = new ArrayList();
        for (String key : (Set<String>) seriesUidsByStudy.get(s)) {
            list.add(documentsByKey.get(key));
        }
        return list;
    }

    private boolean isStudyLoaded(String s) {
        // A study counts as loaded only when both its locations and its items are stored and every
        // item's label is one of its series UIDs. Extra locations without items still pass.
        if (!seriesUidsByStudy.containsKey(s) || !itemsByStudy.containsKey(s)) {
            return false;
        }
        Set set = new HashSet();
        for (SeriesLocation location : (List<SeriesLocation>) getDocumentsForStudy(s)) {
            set.add(location.getSeriesUid());
        }
        for (DicomObjectEntry item : (List<DicomObjectEntry>) itemsByStudy.get(s)) {
            if (!set.contains(item.getLabel())) {
                return false;
            }
        }
        return true;
    }

    private EventListener createEventListener() {
        return new EventListener() {
            public void eventReceived(EventObject eventobject) {
                reset();
            }
        };
    }

    private WorkflowItemListener createVisibilityListener(final ResultsPanel results,
            final Viewer viewer) {
        return new WorkflowItemListener() {
            @Override
            public void onEvent(OneViewEvent event) {
                if (!isCurrentItem(event.getWorkflowItemId()) && results.isShowing())
                    results.setVisible(false);
            }

            private boolean isCurrentItem(UniversalWorkflowItemId itemId) {
                return itemId.equals(viewer.getLoadManager().getWorkflowItemId());
            }
        };
    }

    private void storeDocuments(Map docs, LoadRequestType type) {
        // Any load other than ADD_TO_CURRENT replaces all stored locations; ADD_TO_CURRENT merges
        // into them.
        if (type != LoadRequestType.ADD_TO_CURRENT) {
            documentsByKey.clear();
            seriesUidsByStudy.clear();
        }
        for (StudySeriesKey skey3 : (Set<StudySeriesKey>) docs.keySet()) {
            SeriesLocation seriesLoc = (SeriesLocation) docs.get(skey3);
            documentsByKey.put(skey3.getSeriesInstanceUid(), seriesLoc);
            String studyUid = skey3.getStudyInstanceUid();
            Set set = (Set) seriesUidsByStudy.get(studyUid);
            if (set == null) {
                // Creates the per-study set the first time a study appears, so several series of
                // one study collect in one set.
                seriesUidsByStudy.put(studyUid, set = new HashSet());
            }
            set.add(seriesLoc.getSeriesUid());
        }
    }

    private void storeItems(Map items, LoadRequestType type) {
        // Replacing loads delete the files of every previously loaded item and clear the item map
        // before the new items go in.
        if (type != LoadRequestType.ADD_TO_CURRENT){
            deleteLoadedFiles();
        }
        for (Iterator it = items.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            List merged = new ArrayList((List) items.get(key));
            List existing = (List) itemsByStudy.get(key);
            // Earlier items go first, so existing [a, b] plus new [c] leaves the study holding [a,
            // b, c].
            if (existing != null)
                merged.addAll(0, existing);
            itemsByStudy.put(key, merged);
        }
    }

    private Cancellable loadDocuments(Collection docs, final LoadRequestType type, final String studyUid) {
        Cancellable cancel = new Cancellable() {
            public void cancel() {
                if (loadTask != null)
                    loadTask.cancel();
            }
        };
        MultiStepProgressMeter m = srPanel.createProgressMeter(cancel, type != LoadRequestType.ADD_TO_CURRENT);
        CallAdapter callback = new CallAdapter() {
            public void handleException(Exception exception) {
                // A failed load stores an empty result, so a replacing load still deletes and
                // clears the old items.
                storeItems(Collections.EMPTY_MAP, type);
                srPanel.showMessage("Unable to load SR documents!");
            }

            public void handleSuccess(Object result) {
                Map items = (Map) result;
                storeItems(items, type);
                showStudy(studyUid);
                // Picks the first date entry, in the keyed map's iteration order, whose label
                // matches an item from this load; if nothing matches, nothing is selected.
                DatedName select = findPriorEntry(items, studyUid);
                if (select != null)
                    srPanel.selectItem(select);
            }

            private DatedName findPriorEntry(Map items, String selectedStudyUid) {
                Map itemsByDate = SeriesDescriptions.keyByDescription((Collection) itemsByStudy.get(selectedStudyUid));
                List selectedItems = (List) items.get(studyUid);
                for (DatedName keyedDate : (Set<DatedName>) itemsByDate.keySet()) {
                    DicomObjectEntry desc = (DicomObjectEntry) itemsByDate.get(keyedDate);
                    for (DicomObjectEntry selected : (List<DicomObjectEntry>) selectedItems) {
                        if (selected.getLabel().equals(desc.getLabel())) {
                            return keyedDate;
                        }
                    }
                }
                return null;
            }

            public void handleCancel() {
                storeItems(Collections.EMPTY_MAP, type);
                // After a cancelled add, the panel is refilled with the items already stored for
                // the study.
                if (type == LoadRequestType.ADD_TO_CURRENT)
                    srPanel.setItems(SeriesDescriptions.keyedDates((Collection) itemsByStudy.get(studyUid)));

                // A cancelled replacing load empties the item map, so the panel is cleared too.
                if (itemsByStudy.isEmpty())
                    srPanel.clear();
            }
        };
        loadTask = CallableUtilities.execute(new DocumentLoadTask(docs, viewer.getContext(), m),
                callback, Invoker.EVENT_THREAD_INVOKER);
        return loadTask;
    }

    private void showStudy(String studyUid) {
        List items = (List) itemsByStudy.get(studyUid);
        srPanel.selectStudy(studyUid);
        srPanel.setPatientName(getPatientName(studyUid));
        srPanel.setItems(SeriesDescriptions.keyedDates(items));
    }

    private String getPatientName(String studyUid) {
        Set names = new HashSet();
        for (DicomObjectEntry entry : (List<DicomObjectEntry>) itemsByStudy.get(studyUid)) {
            Person name = (Person) entry.getDicomObject().get(147);
            if (name != null) {
                names.add(name.toString());
            }
        }
        // A name is returned only when all items agree on one name; no names, or conflicting
        // names, give an empty string.
        return names.size() == 1 ? (String) names.toArray()[0] : "";
    }

    /**
     * Clears the locations, deletes the loaded item files and empties the panel. It runs on every
     * workflow event from the viewer.
     */
    public synchronized void reset() {
        documentsByKey.clear();
        seriesUidsByStudy.clear();
        deleteLoadedFiles();
        srPanel.clear();
    }

    private void deleteLoadedFiles() {
        final List paths = new ArrayList();
        for (Iterator iterator = itemsByStudy.values().iterator(); iterator.hasNext();) {
            List items = (List) iterator.next();
            for (DicomObjectEntry entry : (List<DicomObjectEntry>) items) {
                paths.add(entry.getPath());
            }
        }

        Runnable deleter = new Runnable() {
            public void run() {
                FileOperations.deleteFiles(paths);
            }
        };
        // Files are deleted on a background thread from the shared cache, using the path list
        // collected before the map is cleared.
        CallableUtilities.getDefaultThreadCache().execute(deleter);
        itemsByStudy.clear();
    }

    private String getCurrentStudyUid() {
        ImageSeries series = getStudy(viewer);
        if (series == null)
            return null;
        else
            return series.getSeriesHeader().getStudyInstanceUid();
    }

    public static ImageSeries getStudy(ToolContext context) {
        // With no selected film box there is no current study, and showCurrentStudy then does
        // nothing.
        FilmBox filmbox = context.getSelectedFilmBox();
        if (filmbox == null)
            return null;
        else
            return filmbox.getSeries();
    }
}
