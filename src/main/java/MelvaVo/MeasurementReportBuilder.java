/*
 * Builds a DICOM structured report from the measurements on the given viewports. getDicomObject
 * collects the content items into one Findings container and hands it to ReportDocumentBuilder,
 * together with the references gathered meanwhile. If there are no items, it logs a warning and
 * returns null. For each viewport, items for measurements on single images come first and volume
 * measurements from global items follow, numbered consecutively across the whole report. Each
 * presentation state is looked up in a copy of the caller's map.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.ReferencedSopInstance;
import com.syrobex.datamodels.dicom.sr.ContainerContentItem;
import com.syrobex.datamodels.dicom.sr.ContentItem;
import com.syrobex.datamodels.dicom.sr.ContinuityOfContent;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Generates measurement reports from measurement data. The presentation states passed to the constructor are copied
 * when the builder is created.
 */
public class MeasurementReportBuilder implements DicomObjectGenerator
{
    private static final String REPORT_TITLE = "MEASUREMENT REPORT";

    private final String studyUid;
    private final String seriesUid;
    private final List measurements;
    /**
     * Looked up by the DatasetKey of each resolved series; the copy means later changes to the
     * caller's map are not seen.
     */
    private final Map presentationStates = new HashMap();
    private final SeriesHeader seriesHeader;
    private final int instanceNumber;
    /**
     * Maps each series instance UID to every SOP instance put under it; MultiHashMap keeps all
     * values, repeats included, and fills while items are built.
     */
    private final MultiMap references = new MultiHashMap();

    /**
     * @param studyUid The study UID of the source series
     * @param seriesUid The series UID of the source series
     * @param seriesHeader The series header of the source series
     * @param measurements A list of ImageViewport objects that can contain measured items
     * @param presentationStates Maps SeriesKey to PresentationState DicomObjects for the source series and overlays
     * @param instanceNumber The instance number to use for SR document being built.
     */
    public MeasurementReportBuilder(
            String studyUid,
            String seriesUid,
            SeriesHeader seriesHeader,
            List measurements,
            Map presentationStates,
            int instanceNumber)
    {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.seriesHeader = seriesHeader;
        this.measurements = measurements;
        this.instanceNumber = instanceNumber;
        this.presentationStates.putAll(presentationStates);
    }

    /**
     * Generate a DICOM SR document from the information provided in the constructor. This method returns null if
     * there were no measurements found in the provided list of measurements.
     *
     * @return the generated SR document, or null if no report was generated
     * @throws DicomException if there was a problem building the document
     */
    public DicomObject getDicomObject() throws DicomException
    {
        // Must run before ReportDocumentBuilder is created, because building the findings is what
        // fills references.
        ContentItem contentItem = buildFindings(measurements);
        if (contentItem == null)
        {
            DebugManager.getDefault().printWarning("Not generating an SR measurement report: no measurements were found");
            return null;
        }
        return new ReportDocumentBuilder(studyUid, seriesUid, seriesHeader, REPORT_TITLE, instanceNumber, 1, new Date(),
                CodeSequences.PrsMeasurementReport, references, Collections.singletonList(contentItem)).getDicomObject();
    }

    private ContentItem buildFindings(List measurements) throws DicomException
    {
        List findings = new ArrayList();
        for (Iterator iterator = measurements.iterator(); iterator.hasNext();)
        {
            ImageViewport viewport = (ImageViewport) iterator.next();
            // The start index is one past the items so far, so numbering starts at 1 and runs on
            // across viewports, e.g. after 3 items the next viewport starts at 4.
            findings.addAll(buildMeasurements(viewport, findings.size() + 1));
        }
        if (findings.isEmpty())
        {
            return null;
        }
        return new ContainerContentItem(CodeSequences.Findings, RelationshipType.CONTAINS, ContinuityOfContent.SEPARATE, findings);
    }

    private List buildMeasurements(ImageViewport viewport, int index) throws DicomException
    {
        ImageSeries series = viewport.getSeriesModel();
        ImageItemRegistry images = viewport.getDisplayedDataset().getOverlays();
        List imageMeasurements = buildImageMeasurements(series, images, index);
        // Linked items continue the numbering, e.g. with index 4 and 2 image items they start at
        // 6.
        List linkedMeasurements = buildLinkedMeasurements(series, images, index + imageMeasurements.size());
        List result = new ArrayList();
        result.addAll(imageMeasurements);
        result.addAll(linkedMeasurements);
        return result;
    }

    private List buildImageMeasurements(ImageSeries series, ImageItemRegistry images, int index) throws DicomException
    {
        List imageIds = images.getImageIdsWithItems();
        String seriesInstanceUid = series.getSeriesHeader().getSeriesInstanceUid();
        Set sopInstances = new HashSet();
        List items = new ArrayList();
        for (Iterator imageIdIterator = imageIds.iterator(); imageIdIterator.hasNext();)
        {
            ImageId imageId = (ImageId) imageIdIterator.next();
            ReferencedImageIdentifier identifier = getReferencedImage(series, imageId);
            ReferencedSopInstance instance = getSopInstance(series, imageId);
            boolean found = false;
            for (Iterator itemIterator = images.getItemsWithGlobal(imageId, false).iterator(); itemIterator.hasNext();)
            {
                Measurement measurement = (Measurement) itemIterator.next();
                // Skipped measurements take no number, so the indices stay consecutive.
                ContentItem item = buildMeasurementItem(measurement, identifier, instance, index + items.size());
                if (item != null)
                {
                    items.add(item);
                    sopInstances.add(instance);
                    found = true;
                }
            }
            if (found)
            {
                // The image's own SOP instance is referenced only when at least one item was built
                // for it.
                addReference(seriesInstanceUid, identifier.getReferencedSopInstance());
            }
        }
        // A Set has this call resolve to the Iterable overload.
        addReferences(seriesInstanceUid, sopInstances);
        return items;
    }

    private ContentItem buildMeasurementItem(
            Measurement measurement,
            ReferencedImageIdentifier identifier,
            ReferencedSopInstance instance,
            int index)
    {
        // A null result, meaning skip, comes from non-AbstractMeasurement items, from items whose
        // every result is NaN, and from volume region measurements.
        if (!(measurement instanceof AbstractMeasurement))
        {
            return null;
        }
        if (!hasValidValues(measurement))
        {
            return null;
        }
        if (measurement instanceof VolumeRegionMeasurement)
        {
            // has been handled in buildLinkedMeasurements
            return null;
        }
        return new MeasurementContentBuilder((AbstractMeasurement) measurement, identifier, instance, index).buildContentItem();
    }

    private boolean hasValidValues(Measurement measurement)
    {
        // Returns true at the first result that is not NaN; zero results count as having no
        // values.
        for (int i = 0; i < measurement.getResultCount(); i ++)
        {
            if (!Double.isNaN(measurement.getResultValue(i)))
            {
                return true;
            }
        }
        return false;
    }

    private List buildLinkedMeasurements(ImageSeries series, ImageItemRegistry images, int index) throws DicomException
    {
        String seriesInstanceUid = series.getSeriesHeader().getSeriesInstanceUid();
        List linked = new ArrayList();
        // Only global VolumeOfInterestTool items that have volumes yield an item, built from the
        // tool's first volume.
        for (Iterator iterator = images.getGlobalItems().iterator(); iterator.hasNext();)
        {
            Measurement measurement = (Measurement) iterator.next();
            if (!(measurement instanceof VolumeOfInterestTool))
            {
                continue;
            }
            VolumeOfInterestTool tool = (VolumeOfInterestTool) measurement;
            if (!tool.hasVolumes())
            {
                continue;
            }
            VolumeRegionMeasurement volume = tool.getFirstVolume();
            List imageIds = tool.getDistinctTotals();
            List referencedImages = new ArrayList(imageIds.size());
            // The presentation state comes from the first image id, so the list must hold at least
            // one id.
            ReferencedSopInstance instance = getSopInstance(series, (ImageId) imageIds.get(0));
            for (Iterator imageIdIterator = imageIds.iterator(); imageIdIterator.hasNext();)
            {
                referencedImages.add(getReferencedImage(series, (ImageId) imageIdIterator.next()));
            }
            linked.add(new MeasurementContentBuilder(volume, referencedImages, instance, index + linked.size()).buildContentItem());
            // Every image the volume covers is referenced under the series UID, along with the
            // presentation state.
            addReferences(seriesInstanceUid, referencedImages);
            addReference(seriesInstanceUid, instance);
        }
        return linked;
    }

    private ReferencedImageIdentifier getReferencedImage(ImageSeries series, ImageId imageId) throws DicomException
    {
        return ReferencedImageUtils.getReferencedImage(
                series.resolveSeries(imageId),
                series.resolveImageId(imageId));
    }

    private ReferencedSopInstance getSopInstance(ImageSeries series, ImageId imageId) throws IllegalStateException
    {
        // A missing presentation state raises an unchecked IllegalStateException, which propagates
        // out of getDicomObject.
        DatasetKey datasetKey = series.resolveSeries(imageId).createSeriesHandle();
        DicomObject object = (DicomObject) presentationStates.get(datasetKey);
        if (object == null)
        {
            throw new IllegalStateException("Cannot locate PR for dataset " + datasetKey);
        }
        // SOP class UID and SOP instance UID of the presentation state
        String referencedClassUid = (String) object.get(62);
        String referencedInstanceUid = (String) object.get(63);
        return new ReferencedSopInstance(referencedClassUid, referencedInstanceUid);
    }

    /**
     * Used for List arguments, such as in buildLinkedMeasurements, because List is more specific
     * than Iterable.
     */
    private void addReferences(String seriesUid, List references)
    {
        for (Iterator iterator = references.iterator(); iterator.hasNext();)
        {
            ReferencedImageIdentifier identifier = (ReferencedImageIdentifier) iterator.next();
            addReference(seriesUid, identifier.getReferencedSopInstance());
        }
    }

    private void addReferences(String seriesUid, Iterable instances)
    {
        for (Iterator iterator = instances.iterator(); iterator.hasNext();)
        {
            ReferencedSopInstance instance = (ReferencedSopInstance) iterator.next();
            addReference(seriesUid, instance);
        }
    }

    private void addReference(String seriesUid, ReferencedSopInstance instance)
    {
        references.put(seriesUid, instance);
    }
}
