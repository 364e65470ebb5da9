/*
 * Reworks lists of presentation-state DICOM objects for a study so that reslice images are stored
 * inside bin objects. On save, filterByTag splits the objects into images and other objects, and
 * adds state objects for the study's non-internal reslices that are not yet represented. It then
 * groups each image under a bin, which is either an existing object with the same source series
 * UID or a newly created one, and writes each bin's images into it. On load, filter appends the
 * images read back from the bins of supported objects after the objects themselves.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.tools.Sequences;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.logging.DebugManager;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FoviaDicomBinWriter implements DicomTagFilter {
    private final Viewer viewer;

    public FoviaDicomBinWriter(Viewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public ImmutableList filterByTag(String studyInstanceUid, ImmutableList dicomObjectList) throws DicomException {
        // Missing reslices are added after splitting, so a study can gain bins even for series
        // that had no object in the input.
        ImageListPair list = addMissingSeries(studyInstanceUid, splitByType(dicomObjectList, viewer), viewer);

        // With no images to bin, the input is returned exactly as given, including any objects
        // splitByType would have left out.
        if (list.getImages().isEmpty()) {
            return dicomObjectList;
        } else {
            return assignObjectsToBins(list.getOtherObjects(), list.getImages());
        }
    }

    @Override
    public ImmutableList filter(ImmutableList stateObjects) throws DicomException {
        // the state objects, followed by the objects stored in their bins
        ImmutableList.Builder builder = ImmutableList.builder();
        builder.addAll(stateObjects);
        builder.addAll(collectReformatted(stateObjects));
        return builder.build();
    }
    private ImmutableList assignObjectsToBins(List others, List images) throws DicomException {
        ImmutableList.Builder finalListBuilder = ImmutableList.builder();
        // Non-image objects come first in the result, and bin objects created below are appended
        // after them.
        finalListBuilder.addAll(others);

        ImmutableListMultimap.Builder binListBuilder = ImmutableListMultimap.builder();
        for (Iterator i$ = images.iterator(); i$.hasNext();) {
            DicomObject img = (DicomObject)i$.next();
            // Each lookup sees the objects added so far, so images with the same source series
            // share one bin and only the first of them creates it.
            binListBuilder.put(getOrCreateBinObject(img, finalListBuilder), img);
        }

        ImmutableListMultimap bins = binListBuilder.build();
        for (Iterator i$ = bins.keySet().iterator(); i$.hasNext();) {
            DicomObject bin = (DicomObject)i$.next();
            // Bins are written only after every image is grouped, so each bin gets its full image
            // list in a single call.
            writeBins(bin, bins.get(bin));
        }
        return finalListBuilder.build();
    }

    private DicomObject getOrCreateBinObject(DicomObject img, ImmutableList.Builder finalListBuilder)
            throws DicomException {
        // Finds the reslice whose dataset has this image's source series UID; the matcher's
        // extract yields that dataset.
        FoviaSourceDataset foviaSource = (FoviaSourceDataset)DicomSeriesUtils.findMatch(viewer, sourceMatcher(getSourceSeriesUid(img)));
        if (foviaSource == null) {
            throw new IllegalStateException("There is no FoviaSourceDataset for " + getSourceSeriesUid(img) + ". All the references to the source must have been removed. Bin not saved.");
        }

        String sourceSeriesUid = foviaSource.getSourceSeriesInstanceUid();
        if (sourceSeriesUid == null) {
            throw new IllegalStateException(img + " was wrongly identified as a DicomObject with reformatted information since no source series UID was found");
        }

        // Snapshot of the list so far; the builder itself is appended to further down when a new
        // bin is created.
        ImmutableList objects = finalListBuilder.build();

        // Bin object found in object list?
        for (Iterator i$ = objects.iterator(); i$.hasNext();) {
            DicomObject object = (DicomObject)i$.next();
            // An object already in the list that carries the same source series UID is reused as
            // the bin.
            if (sourceSeriesUid.equals(getSourceSeriesUid(object))) {
                return object;
            }
        }

        SessionStudy study = foviaSource.getDataset().getStudy();

        // Defaults used when no earlier object refers to this study: a fresh random UID, series
        // number 0 and the current time.
        String seriesUid = Uid.getRandomUid();
        int seriesNumber = 0;
        Date seriesDate = new Date();

        Set usedSeriesUids = Sets.newHashSet();
        for (Iterator i$ = objects.iterator(); i$.hasNext();) {
            DicomObject object = (DicomObject)i$.next();
            // Each object whose reformat UID equals the study UID supplies its series UID and
            // date, with the last match winning, and its source UID is recorded as taken.
            if (study.getStudyUid().equals(getReformatUid(object))) {
                //match found, give special uid
                seriesUid = getSeriesUid(object);
                //match found, give same date
                seriesDate = getSeriesDate(object);
                usedSeriesUids.add(getSourceUid(object));
            }
        }

        //increment the series number until the series UID/series number combination is unused
        int upperBound = 2 * usedSeriesUids.size();
        // Example: taken set {X.0, X.1} with seriesUid X gives an upper bound of 4; X.0 and X.1
        // are found, so the number stops at 2. An empty set gives bound 0 and number 0.
        for (int counter = 0; counter < upperBound && usedSeriesUids.contains(seriesUid + "." + seriesNumber); counter++)
            seriesNumber++;

        DicomObject binObject = createBinObject(seriesUid, study, seriesNumber, seriesDate, foviaSource.getSourceSeries(), viewer);
        finalListBuilder.add(binObject);
        return binObject;
    }

    private static String getSourceUid(DicomObject object) throws DicomException {
        return object.getS(63);
    }

    /**
     * An object with a series UID counts as an image only if a matching reslice exists and is not
     * internal; unmatched or internal ones go into neither list. Objects without a series UID go
     * to the other list.
     */
    private static ImageListPair splitByType(ImmutableList stateObjects, Viewer viewer) throws DicomException {
        ImmutableList.Builder resliceBuilder = ImmutableList.builder();
        ImmutableList.Builder objectBuilder = ImmutableList.builder();
        Iterator i$ = stateObjects.iterator();
        do {
            if (!i$.hasNext())
                break;
            DicomObject stateObject = (DicomObject)i$.next();
            if (DicomSeriesUtils.hasSeriesUid(stateObject)) {
                FilterKind reslice = (FilterKind)DicomSeriesUtils.findMatch(viewer, resliceMatcher(getSourceSeriesUid(stateObject)));
                if (reslice == null) {
                    DebugManager.getDefault().printDebug("There is no FoviaResliceDataset for " + getSourceSeriesUid(stateObject) + ". All the references to the source must have been removed. Bin not saved.");
                    continue;
                } else if (isFoviaReslice(reslice)) {
                    continue;
                }

                resliceBuilder.add(stateObject);
            } else {
                objectBuilder.add(stateObject);
            }
        } while (true);

        return new ImageListPair(objectBuilder.build(), resliceBuilder.build());
    }

    /**
     * Only objects that DicomSeriesUtils reports as supported are read, and their bin contents are
     * appended in input order.
     */
    private static ImmutableList collectReformatted(List stateObjects) throws DicomException {
        ImmutableList.Builder builder = ImmutableList.builder();
        Iterator i$ = stateObjects.iterator();
        do {
            if (i$.hasNext()) {
                DicomObject stateObject = (DicomObject)i$.next();
                if (DicomSeriesUtils.isSupported(stateObject)) {
                    List bin = readBins(stateObject);
                    builder.addAll(bin);
                }
            } else {
                return builder.build();
            }
        } while (true);
    }

    private static ImageListPair addMissingSeries(String studyInstanceUid, ImageListPair list, Viewer viewer) throws DicomException {
        Set sourceSeriesUids = Sets.newHashSet();
        Iterator i$ = list.getImages().iterator();
        do {
            if (!i$.hasNext())
                break;
            DicomObject image = (DicomObject)i$.next();
            sourceSeriesUids.add(getSourceSeriesUid(image));
        } while (true);

        // Series already represented by an image's source series UID are excluded from the search.
        ImmutableList seriesList = findUnsavedSeries(studyInstanceUid, viewer.getModel().getSeriesList(), sourceSeriesUids);
        if (seriesList.isEmpty()) {
            return list;
        } else {
            // State objects are built for the missing reslices, and every value of the multimap is
            // appended after the existing images.
            ImmutableListMultimap missingList = PresentationStateSaver.buildStateMultimap(seriesList, viewer);
            ImmutableList.Builder builder = ImmutableList.builder();
            builder.addAll(list.getImages());
            builder.addAll(missingList.values());
            return new ImageListPair(list.getOtherObjects(), builder.build());
        }
    }

    private static ImmutableList findUnsavedSeries(String studyInstanceUid, List seriesInfos, Set sourceSeriesUids) {
        ImmutableList.Builder builder = ImmutableList.builder();
        Iterator i$ = seriesInfos.iterator();
        do {
            if (!i$.hasNext())
                break;
            SessionSeries series = (SessionSeries)i$.next();
            // Only series from the given study that are not yet represented are scanned, and each
            // image position is checked for a non-internal FilterKind.
            if (series.getStudy().getStudyUid().equals(studyInstanceUid) && !sourceSeriesUids.contains(series.getSeriesUid())) {
                int images = series.getImageCount();
                for (int imageNum = 0; imageNum < images; imageNum++) {
                    ImageSeries seriesIndexer = series.getImageSeries(imageNum);
                    if (seriesIndexer instanceof FilterKind) {
                        FilterKind reslice = (FilterKind)seriesIndexer;
                        if (!isFoviaReslice(reslice)) {
                            builder.add(reslice);
                        }
                    }
                }
            }
        } while (true);
        return builder.build();
    }

    private static DicomObject createBinObject(String seriesUid, SessionStudy study, int seriesNumber, Date seriesDate,
                                               ImageSeries source, Viewer viewer) throws DicomException {
        String studyUid = study.getStudyUid();
        DicomObject binObject = PresentationStateSaver.createDicomObject(studyUid, seriesUid, seriesNumber, seriesDate, source, viewer);
        if (binObject == null) {
            throw new IllegalStateException("Failed to create any DicomObjects for Dataset: " + source.createSeriesHandle());
        } else {
            return binObject;
        }
    }

    /**
     * Matches a FilterKind whose dataset's source series UID equals the argument, and extracts
     * that dataset rather than the series.
     */
    private static SeriesMatcher sourceMatcher(final String sourceParam) {
        return new SeriesMatcher() {
            @Override
            public FoviaSourceDataset extract(ImageSeries source) {
                return ((FilterKind)source).getFoviaDataset();
            }
            @Override
            public boolean matches(ImageSeries source) {
                if (!(source instanceof FilterKind))
                    return false;
                else
                    return ((FilterKind)source).getFoviaDataset().getSourceSeriesInstanceUid().equals(sourceParam);
            }
        };
    }

    /**
     * Same match as sourceMatcher, but extract returns the FilterKind itself; splitByType passes a
     * source series UID here.
     */
    private static SeriesMatcher resliceMatcher(final String studyInstanceUid) {
        return new SeriesMatcher() {
            @Override
            public FilterKind extract(ImageSeries source) {
                return (FilterKind)source;
            }
            @Override
            public boolean matches(ImageSeries source) {
                if (!(source instanceof FilterKind))
                    return false;
                else
                    return ((FilterKind)source).getFoviaDataset().getSourceSeriesInstanceUid().equals(studyInstanceUid);
            }
        };
    }

    private static void writeBins(DicomObject dicomObject, List images) throws DicomException {
        new AdvancedVisualizationBlock(dicomObject).setBins(images);
    }

    private static List readBins(DicomObject stateObject) throws DicomException {
        return new AdvancedVisualizationBlock(stateObject).getBins();
    }

    private static String getSeriesUid(DicomObject dicomObject) throws DicomException {
        return dicomObject.getS(426);
    }

    /**
     * Read from images and from candidate bin objects alike, so a bin is recognised by carrying
     * the same value as its images.
     */
    private static String getSourceSeriesUid(DicomObject stateObject) throws DicomException {
        return (new Sequences(stateObject)).getS(109, 0, 426);
    }

    private static String getReformatUid(DicomObject dicomObject) throws DicomException {
        return dicomObject.getS(425);
    }

    private static Date getSeriesDate(DicomObject dicomObject) throws DicomException {
        Date seriesDate = DicomUtils.getSeriesDateTime(dicomObject);
        if (seriesDate == null) {
            throw new DicomException("Cannot determine the date and time of series " + dicomObject.getI(426));
        } else {
            return seriesDate;
        }
    }

    private static boolean isFoviaReslice(FilterKind reslice) {
        // Internal reslices are excluded both when splitting and when searching for missing
        // series.
        return SeriesCategory.internal.equals(reslice.getDataset().getLocation());
    }
}
