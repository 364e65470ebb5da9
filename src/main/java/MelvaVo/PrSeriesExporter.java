/*
 * Loads the given series into temporary folders, then follows the references that PR series make
 * to other series. The constructor does all the work in order. It indexes the given SeriesInfo by
 * uid and loads each series. It then scans the loaded PR objects for referenced uids, asks each PR
 * series' locator for the referenced series that were not loaded, and loads those too. The getters
 * expose shared maps of loaded headers, descriptions of missing series, PR headers that failed to
 * parse, and references that could not be located.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;
import GuiUtilities.Event.EventQueueUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.tools.Sequences;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducer;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousUtilities;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PrSeriesExporter {
    private static final String MISSING_SERIES_MESSAGE = "Error, could not find a referenced series for a PR on the PACS.";
    private ProtocolRepository owner;
    private Collection exportedSeries;
    /**
     * Maps each given SeriesInfo uid to its SeriesInfo. It is used to find the locator of a PR
     * series when that series' references are queued.
     */
    private Map dcByUid = new HashMap();
    /**
     * Holds a SeriesReference for each reference to a series that is not loaded, in the order met.
     * There is one entry per occurrence, so a series referenced twice is queued twice.
     */
    private List pendingReferences = new LinkedList();
    private List skippedHeaders = Lists.newArrayList();
    /**
     * Maps a PR series header to each referenced StudySeriesKey whose location lookup had
     * failures. It is a set multimap, so each pair is held once.
     */
    private Multimap unresolvedReferences = HashMultimap.create();

    /**
     * Maps a referenced series uid to the uids of the PR series that reference it, for every
     * reference, loaded or not.
     */
    private Multimap prReferences = HashMultimap.create();
    /**
     * Maps each referenced uid that was not in the first load to a set of descriptions, kept in
     * insertion order without duplicates. An entry stays even if that series is fetched later.
     */
    private Map missingSeriesUids;
    /**
     * Loaded series headers, keyed by SeriesInfo uid. A uid already present is never loaded again.
     */
    private Map seriesByUid;

    public PrSeriesExporter(ProtocolRepository owner, List dc, ProgressMeter meter, File tempFolder) throws SeriesExportException {
        // The uid index must exist before loading because PR parsing reads locators from it. owner
        // must be set before loadSeries because SeriesFactory.create receives it.
        this.indexById(dc);
        this.seriesByUid = new HashMap();
        this.missingSeriesUids = new HashMap();
        this.owner = owner;
        this.loadSeries(dc, meter, tempFolder);
    }

    private void indexById(List dcs) {
        this.dcByUid = CollectionUtilities.createMap(dcs, new Function() {
            public String uidOf(SeriesInfo dc) {
                return dc.getUid();
            }

            @Override
            public Object apply(Object input) {
                return uidOf((SeriesInfo) input);
            }
        });
    }

    public Map getSeriesByUid() {
        return this.seriesByUid;
    }

    public Map getMissingSeries() {
        return this.missingSeriesUids;
    }

    public Collection getExportedSeries() {
        return this.exportedSeries;
    }

    private void loadSeries(List dcs, ProgressMeter meter, File tempFolder) throws SeriesExportException {
        this.loadSeriesFiles((Collection) dcs, meter, tempFolder);
        // References are collected once, after the first load. Series brought in by the second
        // load are not scanned for references of their own.
        this.collectPrReferences();
        this.exportedSeries = this.resolveReferencedSeries();
        // The second load takes the located series, so each of them must be a SeriesInfo, and it
        // reports no progress.
        this.loadSeriesFiles(this.exportedSeries, ProgressMeter.NULL_PROGRESS_METER, tempFolder);
    }

    private void loadSeriesFiles(Collection dcs, ProgressMeter meter, File tempFolder) throws SeriesExportException {
        int count = 0;
        // Progress is newly loaded series over all given ones, so skipped duplicates keep it below
        // one. For example, four entries with one repeated uid end at 3/4 = 0.75. An empty
        // collection never reaches the division.
        int total = dcs.size();

        for (SeriesInfo dc : (Collection<SeriesInfo>) dcs) {
            String uid = dc.getUid();
            if (!this.seriesByUid.containsKey(uid)) {
                Exception exception = null;
                try {
                    // Each series gets its own folder, named by its uid, under tempFolder.
                    File tempDir = new File(tempFolder, uid);
                    DebugUtilities.printDebug("Created temporary file: " + tempDir.getAbsolutePath());

                    DicomObjectSupplierListProducer file = DicomObjectSupplierListProducerFactory.create(tempDir, createAccessionNumberFixer());
                    // collectPrReferences casts each stored value to DicomSeriesHeader, so
                    // SeriesFactory.create must return one.
                    this.seriesByUid.put(uid, SeriesFactory.create(this.owner, dc, file));
                } catch (IOException e) {
                    exception = e;
                } catch (DicomException e) {
                    exception = e;
                }

                // IO and DICOM errors are rethrown as an SeriesExportException that keeps the original
                // stack trace. The first failure stops the whole load.
                if (exception != null) {
                    SeriesExportException re = new SeriesExportException(exception.toString());
                    re.setStackTrace(exception.getStackTrace());
                    throw re;
                }

                count++;
                meter.advanceMeter((double) count / total);
            }
        }
    }

    @VisibleForTesting
    public static Function createAccessionNumberFixer() {
        return new Function() {
            private static final int MIN_LENGTH = 16;

            /**
             * Removes the IMS postfix from the accession number when the object
             * carries that postfix in a private tag.
             */
            public DicomObject fixAccessionNumber(DicomObject dicomObject) {
                try {
                    String fixedAccessionNumber = dicomObject.getS(77);
                    String postfix = PrivateElement.getImsPostFix(dicomObject);
                    if (fixedAccessionNumber != null && StringUtils.isNotBlank(postfix)) {
                        // Only values longer than MIN_LENGTH that end with the postfix, compared
                        // without case, are trimmed. A 20-character value ending in a 4-character
                        // postfix keeps its first 16 characters; values of 16 characters or fewer
                        // are left unchanged.
                        if (fixedAccessionNumber.length() > MIN_LENGTH && fixedAccessionNumber.toUpperCase().endsWith(postfix.toUpperCase())) {
                            // The value already ends with the postfix, so this check fails only
                            // when the two are equal, throwing IllegalStateException.
                            Preconditions.checkState((fixedAccessionNumber.length() > postfix.length()), "Postfixed acc number [" + fixedAccessionNumber + "] should be longer than postfix ["
                                    + postfix + "] !");
                            fixedAccessionNumber = fixedAccessionNumber.substring(0, fixedAccessionNumber.length() - postfix.length());
                            dicomObject.set(77, fixedAccessionNumber);
                        }
                    }
                } catch (DicomException de) {
                    // A DicomException is logged and the object is still returned; other
                    // exceptions propagate.
                    DebugUtilities.printException("Error reading accession number or postfix", de);
                }

                return dicomObject;
            }

            @Override
            public Object apply(Object input) {
                return this.fixAccessionNumber((DicomObject) input);
            }

        };
    }

    private Collection resolveReferencedSeries() throws SeriesExportException {
        // With no pending references nothing is fetched, and the second load gets an empty
        // collection.
        if (this.pendingReferences.isEmpty()) {
            return Collections.emptyList();
        }
        // The queued references are grouped by locator and each turned into a StudySeriesKey. Each
        // locator is then asked once for all its series, and the found series of all locators are
        // joined.
        ImmutableListMultimap referencesByLocation = groupByLocation(this.pendingReferences);

        List results = new LinkedList();

        for (@SuppressWarnings("rawtypes")
        Iterator iterator = referencesByLocation.asMap().entrySet().iterator(); iterator.hasNext();) {
            @SuppressWarnings("unchecked")
            Map.Entry<SeriesLocator, List> entry = (Map.Entry<SeriesLocator, List>) iterator.next();
            results.addAll(this.fetchSeriesLocations((SeriesLocator) entry.getKey(), new ArrayList((Collection) entry.getValue())));
        }
        return results;
    }

    private static ImmutableListMultimap groupByLocation(List arg) {
        return CollectionUtilities.createListMultiMap(arg, new Function() {
            public SeriesLocator locationOf(SeriesReference arg) {
                return arg.location;
            }

            @Override
            public Object apply(Object input) {
                return locationOf((SeriesReference) input);
            }

        }, new Function() {
            public StudySeriesKey referenceOf(SeriesReference arg) {
                return new StudySeriesKey(arg.studyUid, arg.referencedSeriesUid);
            }

            @Override
            public Object apply(Object input) {
                return referenceOf((SeriesReference) input);
            }

        });
    }

    @SuppressWarnings("unchecked")
    private List fetchSeriesLocations(SeriesLocator location, List references) throws SeriesExportException {

        SeriesLocationTask task = new SeriesLocationTask(this, location, references);
        try {
            // fetch the series locations synchronously
            Map resultsMap = (Map) AsynchronousUtilities.blockForResult(task);
            List failures = AccumulatingCallListener.extractExceptions(resultsMap);
            // Any failure marks every reference in this group as unresolved, not only the failed
            // one, for each PR series that references it. The found series are still returned
            // below.
            if (failures.size() > 0) {
                if (failures.size() > 1) {
                    Log.warn("Got " + failures.size() + " exceptions while looking for SeriesLocations while exporting to a DicomDir..");
                }
                for (StudySeriesKey referencedSeries : (List<StudySeriesKey>) references) {
                    Collection prUids = prReferences.get(referencedSeries.getSeriesInstanceUid());
                    if (prUids != null) {
                        for (String prUid : (Collection<String>) prUids) {
                            // put returns false for a pair already held, so each PR header and
                            // referenced series pair is logged once.
                            if (unresolvedReferences.put(seriesByUid.get(prUid), referencedSeries)) {
                                Log.trace(MessageFormat.format("PR series {0} refrences unknown series {1}", prUid, referencedSeries.getSeriesInstanceUid()));
                            }
                        }
                    } else {
                        Log.debug("Cannot find PR series from refrenced series: " + referencedSeries);
                    }

                }
            }
            return AccumulatingCallListener.extractResults(resultsMap);
        } catch (CancellationException e) {
            Log.trace("Someone tried to cancel this sub-task operation by calling interrupt. Who said I could be interrupted?");
        } catch (ExecutionException e) {
            Log.error("Unexpected exception during download! "
                    + "No idea what to do with this."
                    + " This should not happen owing to the "
                    + "fact that we're using a AccumulatingCallListener "
                    + "and that does not throw.", e);
        }
        return Collections.emptyList();
    }

    private void collectPrReferences() {
        Iterator iterator = this.seriesByUid.values().iterator();

        while (true) {
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                DicomSeriesHeader item = (DicomSeriesHeader) iterator.next();

                // Only series whose modality maps to PR are parsed; other series serve only as
                // reference targets.
                if (Modality.PR == Modality.getInstance(item.getSeriesModality())) {
                    String seriesInstanceUid = item.getSeriesInstanceUid();
                    Iterator itemIterator = item.getDicomObjects().iterator();

                    while (itemIterator.hasNext()) {
                        DicomObject object = (DicomObject) itemIterator.next();

                        // A parse failure ends work on that object but not on the others. The
                        // header is added once per failing object, so it can appear more than
                        // once, and references read before the failure are kept.
                        try {
                            this.parsePrSequences(item.getStudyInstanceUid(), seriesInstanceUid, object);
                        } catch (DicomException de) {
                            DebugUtilities.printException("Warning, failed to parse PR DICOM object " + seriesInstanceUid
                                    + ", will not be exported. ", de);
                            skippedHeaders.add(item);
                        }
                    }
                }
            } while (true);
        }
    }

    private void parsePrSequences(String studyUid, String seriesUid, DicomObject dc) throws DicomException {
        Sequences sequences = new Sequences(dc);

        // Each item of this sequence yields one referenced uid; a size of zero adds nothing.
        int sequenceCount = dc.getSize(109);

        for (int i = 0; i < sequenceCount; i++) {
            String referencedUid = sequences.getS(109, i, 426);

            // The link is recorded even when the referenced series is already loaded, so
            // fetchSeriesLocations can map any referenced uid back to its PR series.
            prReferences.put(referencedUid, seriesUid);
            if (!this.seriesByUid.containsKey(referencedUid)) {
                Set descriptions = (Set) this.missingSeriesUids.get(referencedUid);

                if (descriptions == null) {
                    descriptions = new LinkedHashSet();
                    this.missingSeriesUids.put(referencedUid, descriptions);
                }

                // Descriptions come from the items of a sequence nested in the current item.
                // Repeats across items and PR objects merge into one set.
                int refSize = sequences.getSize(109, i, 113);

                for (int j = 0; j < refSize; j++) {
                    ((Set) descriptions).add(sequences.getS(109, i, 113, j, 116));
                }

                // The series is searched for through the locator of the PR series' own SeriesInfo.
                this.pendingReferences.add(new SeriesReference(studyUid, this.getSeriesLocation(seriesUid), referencedUid));
            }
        }
    }

    private SeriesLocator getSeriesLocation(String uid) {
        // Requires the uid to be in dcByUid; an absent uid gives a null SeriesInfo and a
        // NullPointerException.
        return ((SeriesInfo) this.dcByUid.get(uid)).getImageSet();
    }

    public ImmutableList getFailedHeaders() {
        // Returns an immutable copy that lists a header once for each of its PR objects that
        // failed to parse.
        return ImmutableList.copyOf(skippedHeaders);
    }

    public ImmutableMultimap getUnresolvedReferences() {
        return ImmutableMultimap.copyOf(unresolvedReferences);
    }

    /**
     * Finds the locations of the referenced series through the data source's location service; run
     * by the exporter as an asynchronous call.
     */
    public static class SeriesLocationTask implements AsynchronousCallable {
        public final SeriesLocator imageSet;
        public final List items;
        public final PrSeriesExporter owner;

        public SeriesLocationTask(PrSeriesExporter exporter, SeriesLocator imageSet, List list) {
            this.owner = exporter;
            this.imageSet = imageSet;
            this.items = list;
        }

        @Override
        @SuppressWarnings("unchecked")
        public TaskController call(final CallListener listener) {
            // A one-element array lets the anonymous Runnable hand the controller back to this
            // method, because captured locals must be final.
            final TaskController[] controllers = new TaskController[1];

            try {
                // The location service is called inside the runnable given to
                // invokeAndWaitFromAnyThread, and controllers[0] is read only after that call
                // returns.
                EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
                    @SuppressWarnings("rawtypes")
                    final CallListener callListener = listener;
                    final TaskController[] controllerHolder = controllers;

                    @Override
                    public void run() {
                        // The caller's listener is wrapped in an AccumulatingCallListener, whose
                        // results fetchSeriesLocations splits with extractExceptions and
                        // extractResults.
                        AccumulatingCallListener accumulatingListener = new AccumulatingCallListener(callListener);
                        controllerHolder[0] = SeriesLocationTask.this.imageSet.getLocationService().findSeriesLocations(SeriesLocationTask.this.items, accumulatingListener);
                    }
                });
            } catch (InterruptedException e) {
                // The checked exceptions from waiting are wrapped in TaskRuntimeException, so call declares
                // none.
                throw new TaskRuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new TaskRuntimeException(e);
            }

            return controllers[0];
        }
    }
}
