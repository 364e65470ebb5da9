/*
 * Builds a key image series from the presentation state objects held by seriesContext, then fills
 * in each key image once the series it points to is loaded. getKeyImageSeries wraps each object in
 * an ImageSnapshot and caches the result. It also collects the UIDs of referenced series that no
 * snapshot could resolve, and loadReferencedSeries asks the series locator to load them; when
 * locations come back, this builder and those series are registered with keyImageRegistry.
 * CollectedItemsRecord events from eventBus, subscribed in the constructor, drive onSeriesLoaded,
 * which swaps in fresh snapshots for images whose referenced image has become available. Once
 * every image has a non-empty dataset, or the series is closed, dispose detaches the builder from
 * the registry, seriesContext and eventBus.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.tools.Sequences;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyImageSeriesBuilder implements StatusListener, EventListener {
    /**
     * Supplies the series set for snapshots and header lookups, delivers CollectedItemsRecord
     * events, and is the target of error reports.
     */
    private final ProtocolRepository eventBus;
    private final ViewerService keyImageRegistry;
    private final KeyImageSeriesReader seriesContext;
    private final SeriesLocator seriesLoaderFactory;
    /**
     * Cached result of getKeyImageSeries. It stays null until a build succeeds and is reset to
     * null when a build fails, and onSeriesLoaded ignores events while it is null.
     */
    private KeyImageSeries keyImageSeries = null;

    public KeyImageSeriesBuilder(KeyImageSeriesReader seriesContext, SeriesLocator seriesLoaderFactory,
                                 ProtocolRepository eventBus, ViewerService keyImageRegistry) {
        super();
        this.seriesLoaderFactory = Preconditions.checkNotNull(seriesLoaderFactory);
        this.seriesContext = seriesContext;
        this.eventBus = eventBus;
        this.keyImageRegistry = keyImageRegistry;

        // Subscribing here means load events can arrive before the series is built; onSeriesLoaded
        // drops them while keyImageSeries is null.
        this.eventBus.addListener(CollectedItemsRecord.class, this);
    }

    /**
     * Synchronized so concurrent callers share one build. After a success every call returns the
     * cached series, and only the cancellationCheck of the first successful call is handed to it.
     */
    public synchronized KeyImageSeries getKeyImageSeries(CancellationCheck cancellationCheck)
        throws DicomException {
        if (keyImageSeries != null) {
            return keyImageSeries;
        }

        int numSeries = seriesContext.getNumberOfDatasetImages(0);
        // Only the object at index 0 is checked for being PR. If that check throws, the assignment
        // never happens and the cache stays null.
        keyImageSeries = createKeyImageSeries(seriesContext.getDicomObject(0), cancellationCheck);

        boolean isSuccessful = false;
        Set<String> referencedSeriesUids = new HashSet<>();
        try {
            for (int idx = 0; idx < numSeries; idx++) {
                DicomObject curObj = seriesContext.getDicomObject(idx);
                ImageSnapshot curSnapshot = new ImageSnapshot(eventBus.getSeriesSet(), curObj);
                keyImageSeries.addImage(curSnapshot);
                // The set removes duplicates, so three unresolved key images naming the same
                // series UID produce a single load request.
                if (curSnapshot.getReferencedSeries() == null) {
                    referencedSeriesUids.add(getReferencedSeriesUid(curObj));
                }
            }
            keyImageSeries.refreshImages();
            loadReferencedSeries(referencedSeriesUids);
            isSuccessful = true;
            return keyImageSeries;
        } finally {
            if (!isSuccessful) {
                keyImageSeries.load();
                keyImageSeries = null;
            }
        }
    }

    private KeyImageSeries createKeyImageSeries(DicomObject obj, CancellationCheck cancellationCheck)
        throws DicomException {
        // The string stored under 81 must equal the PR modality string; any other value, including
        // null, is rejected before a series is created.
        String modality = obj.getS(81);
        if (!Modality.PR.getModalityString().equals(modality)) {
            throw new DicomException("DICOM object is not a Presentation State (PR) object");
        }
        return new KeyImageSeries(seriesContext, cancellationCheck);
    }

    private void loadReferencedSeries(final Collection<String> seriesUids) {
        // When every snapshot already resolved its series, nothing is requested and the builder is
        // not registered.
        final int size = seriesUids.size();
        seriesContext.logDebug("Need to load " + size + " series.");

        if (size == 0) {
            return;
        }

        final List<StudySeriesKey> keys = Lists.newArrayList();
        // Each key pairs a referenced series UID with the study UID of the key image series
        // itself, so the referenced series are looked up in that same study.
        String priorStudyUid = seriesContext.getSeriesHeader().getStudyInstanceUid();
        Collections.nCopies(seriesUids.size(), priorStudyUid);
        for (String series : seriesUids) {
            keys.add(new StudySeriesKey(priorStudyUid, series));
        }

        final CallAdapter callback = new CallAdapter() {
            @Override
            public void handleSuccess(Object result) {
                // The accumulated result map is flattened into one list of locations. A shorter
                // list means some UIDs had no location; those are logged and reported, while any
                // series that were located are still registered.
                @SuppressWarnings("unchecked")
                List<SeriesLocation> locations = AccumulatingCallListener.extractResults((Map) result);
                if(locations.size() != seriesUids.size()) {
                    Collection<String> notLoadedSeries = KeyImageSeriesBuilder.findUnloadedSeries(seriesUids, locations);
                    KeyImageSeriesBuilder.reportMissingLocations(KeyImageSeriesBuilder.this, notLoadedSeries);
                }

                // registerBuilder runs before addSeries, and only when at least one location was
                // found.
                if (!locations.isEmpty()) {
                    KeyImageSeriesBuilder.getKeyImageRegistry(KeyImageSeriesBuilder.this).registerBuilder(KeyImageSeriesBuilder.this);
                    KeyImageSeriesBuilder.getKeyImageRegistry(KeyImageSeriesBuilder.this).addSeries(locations);
                }
            }

            @Override
            public void handleException(Exception exception) {
                Log.exception("Unexpected exception in KeyImageSeriesBuilder", exception);
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                seriesLoaderFactory.getModel().startComposite(keys, new AccumulatingCallListener(callback));
            }
        };
        EventQueueUtilities.invokeNowOrLater(runnable);
    }

    /**
     * Logs the UID list, then reports it quietly with the same text as both message arguments,
     * MAJOR severity and DATA_ERROR type.
     */
    private void logMissingSeries(Collection<String> seriesUids) {
        String message = "Could not find locations for referenced series UIDs: " + seriesUids;
        Log.error(message);
        ErrorLogger.getInstance().reportErrorQuietly(
            eventBus,
            message,
            message,
            NotificationSeverity.MAJOR,
            NotificationType.DATA_ERROR,
            "IV_11"
        );
    }

    /**
     * Copies allSeries into a list and removes the UID of each location found, leaving those with
     * no location. For example, {A, B, C} with locations for A and C yields [B].
     */
    private static List<String> removeLoadedSeries(Collection<String> allSeries,
                                                   List<SeriesLocation> loadedSeries) {
        List<String> brokenLocations = new ArrayList<String>(allSeries);
        for (SeriesLocation location : loadedSeries) {
            String seriesUid = location.getSeriesUid();
            if (brokenLocations.contains(seriesUid)) {
                brokenLocations.remove(seriesUid);
            }
        }
        return brokenLocations;
    }

    /**
     * Get the UID for the series that the specified PR dicom object refers to.
     * @param obj the PR dicom object
     * @return the UID of the referred series
     * @throws DicomException if the dicom file is malformed with respect to the assumptions of this class,
     * so that the series can not be determined.
     */
    private String getReferencedSeriesUid(DicomObject obj) throws DicomException {
        // the SOP instance UID must be present
        String instanceUid = obj.getS(63);
        if (instanceUid == null) {
            throw new DicomException("Dicom object is missing a SOP instance UID");
        }

        // a single referenced series is expected
        if (obj.getSize(109) != 1) {
            throw new DicomException("Expected a PR dicom object with a single series for instance " + instanceUid);
        }
        Sequences ds = new Sequences(obj);
        // holding a single referenced image
        if (ds.getSize(109, 0, 113) != 1) {
            throw new DicomException("Expected a PR dicom object with a single referenced image for instance "
                                     + instanceUid);
        }
        // the UID of the referenced series
        String seriesUid = ds.getS(109,
                                   0, 426);
        // The series UID comes from the only item of 109; a missing value is raised as an error
        // instead of being returned as null.
        if (seriesUid == null) {
            throw new DicomException("Could not determine series UID for instance " + instanceUid);
        }
        return seriesUid;
    }

    /**
     * Applies the same three checks as getReferencedSeriesUid, so an object that passed there
     * passes here. It then reads one level deeper, from the only item of the nested 113 sequence.
     */
    private String getReferencedSopInstanceUid(DicomObject obj) throws DicomException {
        // the SOP instance UID must be present
        String instanceUid = obj.getS(63);
        if (instanceUid == null) {
            throw new DicomException("Dicom object is missing a SOP instance UID");
        }

        // a single referenced series is expected
        if (obj.getSize(109) != 1) {
            throw new DicomException("Expected a PR dicom object with a single series for instance " + instanceUid);
        }
        Sequences ds = new Sequences(obj);
        // holding a single referenced image
        if (ds.getSize(109, 0, 113) != 1) {
            throw new DicomException("Expected a PR dicom object with a single referenced image for instance "
                                     + instanceUid);
        }
        // the SOP instance UID of the referenced image
        String referenceUid = ds.getS(109,
                                   0, 113, 0, 116);
        if (referenceUid == null) {
            throw new DicomException("Could not determine referenced sop instance UID for instance " + instanceUid);
        }
        return referenceUid;
    }

    @Override
    public void onImageLoaded(final SessionSeries series) {
        final String seriesUid = series.getSeriesUid();
        seriesContext.logDebug("KeyImageSeriesBuilder.seriesOpen: got seriesOpen event for UID = " + seriesUid);

        // The reference taken here keeps the series held until the queued runnable has run, and
        // the finally block releases it even if onSeriesLoaded throws.
        series.addReference();
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyImageSeriesBuilder.onSeriesLoadedFor(KeyImageSeriesBuilder.this, seriesUid);
                } finally {
                    series.release();
                }
            }
        });

    }

    private void onSeriesLoaded(String seriesUid) {
        // Events that arrive before the series is built, or after a failed build, are ignored.
        if (keyImageSeries == null) {
            return;
        }
        int numSeries = seriesContext.getNumberOfDatasetImages(0);
        // A changed object count means the key images no longer line up with the objects by index,
        // so the builder stops listening instead of replacing images.
        if (numSeries != keyImageSeries.getImageCount()) {
            seriesContext.logErrorMessage("got seriesLoaded event for UID = " + seriesUid      + ".  "
                                   + "Have " + numSeries + " DICOM objects, but "
                                   + keyImageSeries.getImageCount() + " key images.  Removing listener.");
            dispose();
            return;
        }
        // done starts true and is ANDed with each image's state. For example, with three images
        // where the second still has an empty dataset, it ends false and the builder keeps
        // listening for later events.
        boolean done = true;
        boolean imagesChanged = false;
        for (int idx = 0; idx < numSeries; idx++) {
            DicomObject curObj = seriesContext.getDicomObject(idx);
            ImageId imageId = keyImageSeries.getSeriesHeader().getImageId(idx);
            try {
                String curSeriesUid = getReferencedSeriesUid(curObj);
                // Only key images that point at the series just loaded are replaced; the rest keep
                // their current snapshot.
                if (curSeriesUid.equals(seriesUid)) {
                    String referenceUid = getReferencedSopInstanceUid(curObj);
                    boolean isReferenceAvailable = isReferencedImageAvailable(curSeriesUid, referenceUid);
                    seriesContext.logDebug("Key image #" + idx + " references series " + curSeriesUid);
                    seriesContext.logDebug("    referenced SOP instance available: " + isReferenceAvailable);
                    if (isReferenceAvailable) {
                        ImageSnapshot curSnapshot = new ImageSnapshot(eventBus.getSeriesSet(), curObj);
                        // An empty dataset means the referenced series was closed between the
                        // availability check and the snapshot, so the old image is kept.
                        if (curSnapshot.getDataset().isEmpty()) {
                            seriesContext.logErrorMessage(
                                "Referenced series [" + curSeriesUid
                                    + "] was closed before creating ImageSnapshot in KeyImageSeriesBuilder");
                        } else {
                            keyImageSeries.replaceImage(imageId, curSnapshot);
                            imagesChanged = true;
                        }
                    }
                }
            } catch (DicomException ex) {
                // A malformed object is logged and skipped. The loop still checks that image's
                // dataset, so an unresolved image keeps the builder listening.
                seriesContext.logError("Error loading referenced series", ex);
            }
            // Once the key image series is closed there is nothing left to fill, so the loop stops
            // and done is forced true so that dispose runs.
            if (keyImageSeries.isClosed()) {
                done = true;
                seriesContext.logDebug("Key image series is closed.");
                break;
            }
            else {
                // We are not done with the keySeries if we still have
                // an empty image context
                ImageSeries context = keyImageSeries.getImage(imageId).getDataset();
                done = done && context != null && !context.isEmpty();
            }
        }
        if (imagesChanged) {
            // refreshImages runs once after the loop, and only when at least one image was
            // replaced.
            keyImageSeries.refreshImages();
        }

        if (done) {
            dispose();
            seriesContext.logDebug("KeyImageSeriesBuilder done listening for seriesLoaded events.");
        }

    }

    private boolean isReferencedImageAvailable(String seriesUid, String referenceId) throws DicomException {
        SeriesHeader sh = eventBus.getSeriesSet().getSeriesHeader(seriesUid);
        // A series not yet known to the series set counts as unavailable. Otherwise the referenced
        // instance must have an image id in that series' header.
        if (sh == null) {
            return false;
        } else {
            return sh.findImageId(referenceId, -1) != null;
        }
    }

    @Override
    public void onError(LocalizedMessage msg, SeriesLocation loc) {
        // keyUid is read on the calling thread and needs a built key image series. loc may be
        // null, in which case the report names "[unknown series]".
        final String keyUid = keyImageSeries.getSeriesHeader().getSeriesInstanceUid();
        final String referencedUid = loc == null ? "[unknown series]" : loc.getSeriesUid();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ErrorLogger.getInstance().reportMessage(
                    KeyImageSeriesBuilder.getEventBus(KeyImageSeriesBuilder.this),
                    MessageFormat.format(
                        "Error loading key image series {0}. Could not load referenced series {1}: {2}",
                        keyUid,
                        referencedUid,
                        msg.getLocalizedMessage()
                    ));
            }
        };

        // EventQueue.invokeLater always queues the report, even when called on the event thread.
        EventQueue.invokeLater(runnable);
    }

    @Override
    public void onImageError(LocalizedMessage message, SessionSeries series) {
        // A failed image load is handled like a successful one, so the key images are rechecked
        // and the builder can still finish.
        onImageLoaded(series);
    }
    /**
     * Detaches from the registry, the series context and the event bus. onSeriesLoaded calls it
     * when all images are filled, when the series is closed, or when the object count has changed.
     */
    public void dispose() {
        keyImageRegistry.unregisterBuilder(this);
        if (seriesContext != null) {
            seriesContext.clearBuilder();
        }
        eventBus.removeListener(CollectedItemsRecord.class, this);
    }

    @Override
    public void eventReceived(EventObject event) {
        if (event instanceof CollectedItemsRecord) {
            onSeriesLoaded(((CollectedItemsRecord)event).getSeriesUid());
        }
    }

    /**
     * These static entry points let the anonymous callbacks reach the builder's private members.
     */
    public static List<String> findUnloadedSeries(Collection<String> allSeries, List<SeriesLocation> loadedSeries) {
        return removeLoadedSeries(allSeries, loadedSeries);
    }

    public static void reportMissingLocations(KeyImageSeriesBuilder krec, Collection<String> seriesUids) {
        krec.logMissingSeries(seriesUids);
    }

    public static ViewerService getKeyImageRegistry(KeyImageSeriesBuilder builder)  { return builder.keyImageRegistry; }
    public static SeriesLocator getSeriesLoaderFactory(KeyImageSeriesBuilder builder) { return builder.seriesLoaderFactory; }
    public static void onSeriesLoadedFor(KeyImageSeriesBuilder builder, String seriesUid) { builder.onSeriesLoaded(seriesUid); }
    public static ProtocolRepository getEventBus(KeyImageSeriesBuilder builder) { return builder.eventBus; }
}
