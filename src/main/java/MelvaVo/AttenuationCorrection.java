package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.dicomtools.DicomObjectValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * The AttenuationCorrection class is a collection of static methods determining the contrast type
 * of a viewed series along with the functionality to find eligible datasets.
 */
public class AttenuationCorrection
{
    /**
     * Per-modality list of slice normal strategies, tried in order by isAxial until one returns
     * non-null; only NM has an entry.
     */
    private static Map sliceNormalComputations = Maps.newHashMap();
    static
    {
        sliceNormalComputations.put(Modality.NM, Lists.newArrayList(new SliceNormalComputation()
        {
            @Override
            public Coordinate4D computeSliceNormal(DicomObject dicomObject)
            {
                DicomObjectValueAccessor doa = new DicomObjectValueAccessor(dicomObject);
                Object[] sequenceElements = null;
                // Uses the first sequence item whose element has a value; later items are ignored.
                for (DicomValueAccessor sequenceElement : doa.getSequence(630))
                {
                    sequenceElements = (Object[])sequenceElement.getElementValue(441);
                    if (null != sequenceElements)
                    {
                        break;
                    }
                }

                // Exactly six values are needed, three for the row direction and three for the
                // column direction; any other count yields null.
                if ((null != sequenceElements) && (sequenceElements.length == 6))
                {
                    Coordinate4D imageRow = new Coordinate4D((Float)sequenceElements[0], (Float)sequenceElements[1], (Float)sequenceElements[2]);
                    Coordinate4D imageColumn = new Coordinate4D((Float)sequenceElements[3], (Float)sequenceElements[4], (Float)sequenceElements[5]);
                    // The row direction crossed with the column direction gives the slice normal,
                    // e.g. (1,0,0) x (0,1,0) = (0,0,1).
                    return imageRow.cross(imageColumn);
                }
                else
                {
                    return null;
                }
            }
        }));
    }
    /**
     * Matched with find() against the lowercased description: "ac" must start the text or follow
     * whitespace, '_' or '-', may have one leading character other than 'n', and must end the text
     * or be followed by a separator. "pet ac" matches; "pet nac" does not.
     */
    public static final Pattern acPattern = Pattern.compile("(^|.*[\\s_-]+)[^n]?ac($|[\\s_-])");
    /**
     * Matches "nac" or "nc" as a separate token, e.g. "ct_nac" or "pet nc".
     */
    public static final Pattern nacPattern = Pattern.compile("(^|.*[\\s_-]+)na?c($|[\\s_-])");
    public static final String BQML_UNITS = "BQML";
    public static final String ATTN_VALUE = "ATTN";
    private final static String attenuationMessage = "Series {0},{1}: attenuation correction could not be detected from the CorrectedImage or Units since they do not exist.";

    /**
     * Reports on the event thread that attenuation was not detected
     * if the dicom object's contrast type is unknown.
     *
     * @param bus       the context event bus
     * @param dicomObj the Dicom object
     * @param type      the detected contrast type
     */
    public static void storeAttenuationLater(final ProtocolRepository bus, final DicomObject dicomObj, final ContrastType type)
    {
        // Only UNKNOWN is reported; every other type does nothing.
        if (type == ContrastType.UNKNOWN)
        {
            EventQueueUtilities.invokeNowOrLater(new Runnable()
            {
                public void run()
                {
                    ErrorLogger.getInstance().reportMessageQuietly(bus, describeUndetected(dicomObj));
                }
            });
        }
    }

    /**
     * Read a priori from the Dicom data if possible the attenuation methodology.
     *
     * @param series the DicomObject.
     * @return the contrast type.
     */
    public static ContrastType detectAttenuation(DicomObject series)
    {
        // Used as an out-parameter so each reader can set the contrast type while returning the
        // raw text for the log line.
        AtomicReference contrast = new AtomicReference(ContrastType.UNKNOWN);
        String source = "Units";
        DicomObjectValueAccessor doa = new DicomObjectValueAccessor(series);
        String seriesUid = doa.getElementValueString(426, "Unknown Series UID!");
        // A present Units value always sets AC or NAC, and a present CorrectedImage always sets at
        // least NAC, so the series description is consulted only when both elements are absent.
        String value = readUnits(doa, contrast);
        if (value == null)
        {
            source = "CorrectedImage";
            value = readCorrectedImage(doa, contrast);
        }

        if (contrast.get() == ContrastType.UNKNOWN)
        {
            source = "SeriesDescription";
            value = readSeriesDescription(doa, contrast);
        }

        if (contrast.get() != ContrastType.UNKNOWN)
        {
            PetCtLogger.logInfo(MessageFormat.format("Series: {0} is attenuated corrected={1} detected with {2}={3}.", seriesUid, contrast, source, value));
        }
        else
        {
            PetCtLogger.logWarning(buildUndetectedMessage(series));
        }
        return (ContrastType)contrast.get();
    }

    /**
     * Returns the datasets laid out in view, grouped by study.
     *
     * @param viewer      the viewer.
     * @param seriesCache the cache used to load the series objects.
     * @return a list of datasets that describe the clinical studies, or an empty list on failure.
     */
    public static ImmutableList findSuitableDatasets(Viewer viewer, SeriesObjectCache seriesCache)
    {
        PetCtLogger.logInfo("Looking for suitable PT/SPECT and CT datasets among datasets currently laid out.");
        Set series = MenuToolbarHandler.getDisplayedSeries(viewer);
        ImmutableList datasets = null;
        try
        {
            // Any exception while collecting gives an empty list instead of propagating to the
            // caller.
            datasets = collectDatasets(series, viewer, seriesCache);
            return datasets;
        }
        catch (Exception ex)
        {
            PetCtLogger.logException("Unable to determine suitable datasets.", ex);
            return ImmutableList.of();
        }
    }

    /**
     * Tests the eligibility of the collected series to determine if they can be launched into the fusion environment.
     *
     * @param datasets - collected group of datasets to launch into the fusion environment from the series viewed.
     * @return true if the series may be launched into the fusion environment.
     */
    public static boolean validateSeries(List datasets, ExternalTask task)
    {
        // An empty list is rejected without asking the user.
        if (datasets.isEmpty())
        {
            return false;
        }
        boolean allLoaded = true;
        boolean oneCTOrMR = false;
        List mismatches = Lists.newArrayList();
        for (Iterator it = datasets.iterator(); it.hasNext();)
        {
            DatasetManager dataset = (DatasetManager)it.next();
            if (!dataset.areAllLoaded())
            {
                allLoaded = false;
            }
            if (dataset.hasCtOrMrSeries() && !oneCTOrMR)
            {
                oneCTOrMR = true;
            }
            // Mismatch texts from every dataset are collected here and concatenated below with no
            // separator, so any line break must come from the strings themselves.
            mismatches.addAll(dataset.getMismatchedCtPetDescriptions());
        }

        // need at least one CT or MR dataset
        if (!oneCTOrMR)
        {
            return false;
        }
        // not everything is loaded, ask whether to launch anyway ...
        if (!allLoaded && !task.confirm("Images not at requested quality"))
        {
            // they didn't approve of loading the incomplete images, so cancel the launch operation.
            return false;
        }

        //  If the datasets have different frames of reference
        //  give the user a chance to approve the launch operation anyway.
        boolean result = true;
        if (!mismatches.isEmpty())
        { // give them a chance to bail out
            String warning = "The following visible series have different frames of reference.\n";
            for (Iterator it = mismatches.iterator(); it.hasNext();)
            {
                String warningDetails = (String)it.next();
                warning = warning + warningDetails;
            }
            warning += "You can use the Registration tool to adjust them manually.";
            result = task.confirm(warning);
        }
        return result;
    }

    /**
     * A null dateOne gives -1 even when dateTwo is also null. Otherwise the order is reversed, so
     * a later dateOne compares as smaller and sorting puts the newest first.
     */
    public static int compareDates(Date dateOne, Date dateTwo)
    {
        if (dateOne == null)
        {
            return -1;
        }
        else if (dateTwo == null)
        {
            return 1;
        }
        else
        {
            return dateTwo.compareTo(dateOne);
        }
    }


    /**
     * One DatasetManager per SessionStudy key, created when the study's first series is seen. The result
     * follows HashMap iteration order, not the order of the series set.
     */
    private static ImmutableList collectDatasets(Set series, Viewer viewer, SeriesObjectCache seriesCache) throws IOException, DicomException
    {
        ProtocolRepository bus = viewer.getContext();
        Map datasets = Maps.newHashMap();
        for (Iterator it = series.iterator(); it.hasNext();)
        {
            ImageSeries imageSeries = (ImageSeries)it.next();
            SessionStudy study2 = imageSeries.getDataset().getStudy();
            DatasetManager dataset = (DatasetManager)datasets.get(study2);
            if (null == dataset)
            {
                List seriesList = buildSeriesList(study2.getStudyUid(), viewer);
                dataset = new DatasetManager(study2, seriesList, seriesCache);
                datasets.put(study2, dataset);
            }
            dataset.addDataset(imageSeries, bus);
        }
        return ImmutableList.copyOf(datasets.values());
    }


    /**
     * One PresentationStateExport is created for each location the search menu returns for the
     * study.
     */
    private static List buildSeriesList(String studyInstanceUid, Viewer viewer)
    {
        ViewerSearchMenu searchMenu = (ViewerSearchMenu)viewer.findComponentOfType(ViewerSearchMenu.class);
        Collection locations = searchMenu.search(studyInstanceUid);
        List psList = Lists.newArrayList();
        ProtocolRepository bus = viewer.getContext();
        Iterator it = locations.iterator();
        while (it.hasNext())
        {
            SeriesLocation loc = (SeriesLocation)it.next();
            psList.add(new PresentationStateExport(loc, bus));
        }
        return psList;
    }

    private static String readUnits(DicomObjectValueAccessor doa, AtomicReference contrast)
    {
        String units = (String)doa.getElementValue(670);
        if (units != null)
        {
            // Units equal to BQML, ignoring case, means AC; any other value, including an empty
            // one, means NAC.
            contrast.set(units.equalsIgnoreCase(BQML_UNITS) ? ContrastType.AC : ContrastType.NAC);
        }
        return units;
    }

    private static String readCorrectedImage(DicomObjectValueAccessor doa, AtomicReference contrast)
    {
        // An absent element returns null so the caller falls back. An element that is present but
        // has no value counts as an empty list and gives NAC with the value "[]".
        Object[] corrected = (Object[])doa.getElementValue(474);
        if (corrected == null)
        {
            if (!doa.isPresent(474))
            {
                return null;
            }
            corrected = new Object[0];
        }
        contrast.set(ContrastType.NAC);
        StringBuffer value = new StringBuffer();
        value.append("[");
        int count = 0;
        // Builds a backslash-separated list, e.g. {"DECY", "ATTN"} gives "[DECY\ATTN]" and AC. An
        // ATTN entry in any position sets AC.
        for (Object segment : corrected)
        {
            String correctionType = (String)segment;
            value.append(segment);
            count++;
            if (count < corrected.length)
            {
                value.append('\\');
            }

            if (correctionType != null && correctionType.equalsIgnoreCase(ATTN_VALUE))
            {
                contrast.set(ContrastType.AC);
            }
        }
        value.append("]");
        return value.toString();
    }

    private static String readSeriesDescription(DicomValueAccessor doa, AtomicReference contrast)
    {
        String description = (String)doa.getElementValue(97);
        if (description != null)
        {
            // Lowercased so that both patterns only need lowercase letters.
            description = description.toLowerCase();
            // The AC pattern is tried first, so a description matching both patterns counts as AC.
            if (acPattern.matcher(description).find())
            {
                contrast.set(ContrastType.AC);
            }
            else if (nacPattern.matcher(description).find())
            {
                contrast.set(ContrastType.NAC);
            }
        }
        return description;
    }

    /**
     * Build a warning message that will be used to inform the user that attenuation was not detected.
     *
     * @param series the Dicom object of the series
     */
    private static String buildUndetectedMessage(DicomObject series)
    {
        DicomObjectValueAccessor doa = new DicomObjectValueAccessor(series);
        String seriesUid = doa.getElementValueString(426, "Unknown Series UID!");
        String seriesDesc = (String)doa.getElementValue(97);
        // {0} is the description and {1} the UID; a missing description is formatted as "null".
        return MessageFormat.format(attenuationMessage, seriesDesc, seriesUid);
    }

    /**
     * Extracts the slice normal from the series object and checks if it is an AXIAL series. NM images do not necessarily specify,
     * so this is determined by reading the Image Orientation attribute, and finding the cross product of the row and column orientation.
     *
     * @param series
     * @param seriesCache
     * @return true if it is an axial series.
     */
    public static boolean isAxial(ImageSeries series, SeriesObjectCache seriesCache)
    {
        ImageParameters ip = series.getImageParameters(series.getSeriesImageId());
        ImageGrid imageGrid = ip.getImageGrid();
        Coordinate4D sliceNormal = null;
        boolean axial = false;
        // Header-based strategies are used only when the grid does not know its orientation;
        // otherwise the grid's own normal vector is used.
        if (!imageGrid.isOrientationKnown())
        {
            String descr = series.getSeriesHeader().getSeriesDescription();
            List computations = (List)sliceNormalComputations.get(series.getModality());
            // find the way to compute the slice normal depending on the modality.
            if (null == computations)
            {
                PetCtLogger.logWarning("No SliceNormalComputation object available to determine the slice normal of the dataset: " + descr);
                // A modality without strategies is treated as not axial.
                return axial;
            }
            try
            {
                DicomObject object = seriesCache.loadObject(series);
                Iterator it = computations.iterator();
                while (it.hasNext())
                {
                    SliceNormalComputation calculator = (SliceNormalComputation)it.next();
                    sliceNormal = calculator.computeSliceNormal(object);
                    if (null != sliceNormal)
                    {
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure to load or compute is only logged; with no normal the series counts as
                // not axial.
                PetCtLogger.logException("Failed to determine the SliceNormal from the Dicom header of series." + descr, ex);
            }
        }
        else
        {
            sliceNormal = ip.getNormalVector();
        }
        if ((null != sliceNormal) && ViewOrientation.AXIAL == ViewOrientation.getViewOrientationFromSliceNormal(sliceNormal))
        {
            axial = true;
        }
        return axial;
    }

    public static String describeUndetected(DicomObject dicomObj)
    {
        return buildUndetectedMessage(dicomObj);
    }
}
