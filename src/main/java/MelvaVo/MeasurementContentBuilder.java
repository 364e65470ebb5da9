/*
 * Turns one measurement into a structured-report finding: a container coded by the measurement's
 * tool class. Its children are a tracking identifier, a lesion identifier joined from the label
 * texts, one numeric item per usable result, and one image reference per referenced image. Three
 * static tables, built once at class load, map tool classes, result names and unit strings to code
 * sequences. An unknown tool class or unknown units raise IllegalArgumentException, while an
 * unknown result name only drops that result.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.ReferencedSopInstance;
import com.syrobex.datamodels.dicom.sr.CodeContentItem;
import com.syrobex.datamodels.dicom.sr.ContentItem;
import com.syrobex.datamodels.dicom.sr.ImageReferenceContentItem;
import com.syrobex.datamodels.dicom.sr.NumericContentItem;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.TextContentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

public class MeasurementContentBuilder
{
    /**
     * Built once when the class loads and only read afterwards, so all instances share them.
     */
    private static final Map measurementCodes = buildToolCodeMap();
    private static final Map nameCodes = buildNameCodeMap();
    private static final Map unitCodes = buildUnitCodeMap();

    private final AbstractMeasurement owner;
    private final List imageRefs;
    private final ReferencedSopInstance sourceSop;
    private final int trackingId;

    /**
     * Convenience form for a measurement drawn on a single image.
     */
    public MeasurementContentBuilder(AbstractMeasurement owner, ReferencedImageIdentifier imageReference,
                                     ReferencedSopInstance sourceSop, int trackingId)
    {
        this(owner, Collections.singletonList(imageReference), sourceSop, trackingId);
    }

    public MeasurementContentBuilder(AbstractMeasurement owner, List imageReferences,
                                     ReferencedSopInstance sourceSop, int trackingId)
    {
        this.owner = owner;
        // Copies the caller's list, so later changes to it do not alter the references this
        // builder emits.
        this.imageRefs = new ArrayList(imageReferences);
        this.sourceSop = sourceSop;
        this.trackingId = trackingId;
    }

    /**
     * Child order is fixed: tracking id, identifier, numeric results, then image references. The
     * references are inferred-from links and the rest are properties. Throws if the owner's class
     * has no tool code.
     */
    public ContentItem buildContentItem()
    {
        List children = new ArrayList();
        children.add(buildTrackingItem(RelationshipType.HAS_PROPERTIES, trackingId));
        children.add(buildIdentifierItem(RelationshipType.HAS_PROPERTIES, owner));
        children.addAll(buildNumericItems(RelationshipType.HAS_PROPERTIES, owner));
        children.addAll(buildImageReferences(RelationshipType.INFERRED_FROM, imageRefs, sourceSop));
        return buildFindingContainer(owner, children);
    }

    private static ContentItem buildFindingContainer(Measurement measurement, List children)
    {
        return new CodeContentItem(
                CodeSequences.Finding, RelationshipType.CONTAINS,
                lookupToolCode(measurement), children
            );
    }

    private static ContentItem buildIdentifierItem(RelationshipType relationship, AbstractMeasurement measurement)
    {
        return new TextContentItem(CodeSequences.LesionIdentifier, relationship,
                StringJoin.arrayJoin(measurement.getLabelTexts(), " "), Collections.EMPTY_LIST);
    }

    /**
     * Walks every result index and skips NaN values and names with no code, so the list can be
     * shorter than getResultCount(). For example, a result named "Length" with value 2.5 in "cm"
     * yields a Length item with the CM unit, while a name absent from the table is dropped.
     */
    private static List buildNumericItems(RelationshipType relationship, Measurement measurement)
    {
        List contentItems = new ArrayList(measurement.getResultCount());
        for (int i = 0; i < measurement.getResultCount(); ++i)
        {
            double value = measurement.getResultValue(i);
            if (!Double.isNaN(value))
            {
                CodeSequence nameSequence = lookupNameCode(measurement.getResultName(i));
                if (nameSequence != null)
                {
                    // Units missing from the table throw here, which aborts the whole build
                    // instead of skipping this one result.
                    CodeSequence unitSequence =
                        lookupUnitCode(nameSequence, measurement.getResultUnit(i));
                    contentItems.add(new NumericContentItem(nameSequence, relationship, value,
                                     unitSequence, Collections.EMPTY_LIST));
                }
            }
        }
        return contentItems;
    }

    private static List buildImageReferences(final RelationshipType relationship, List imageRefs,
                                             final ReferencedSopInstance sourceSop)
    {
        // Creates one image reference item per identifier, in list order, each pointing at the
        // same source SOP instance.
        return CollectionUtilities.collect(imageRefs, new Transformer() {

            @Override
            public Object transform(Object obj)
            {
                ReferencedImageIdentifier identifier = (ReferencedImageIdentifier)obj;
                return new ImageReferenceContentItem(CodeSequences.SourceOfMeasurement,
                        relationship, identifier, sourceSop, Collections.EMPTY_LIST);
            }
        });
    }

    private static ContentItem buildTrackingItem(RelationshipType relationship, int trackingId)
    {
        // Writes the tracking id as its decimal text.
        return new TextContentItem(CodeSequences.TrackingIdentifier, relationship,
                                   String.valueOf(trackingId), Collections.EMPTY_LIST);
    }

    /**
     * Matches the exact runtime class, so a subclass of a listed tool is not found and throws.
     */
    private static CodeSequence lookupToolCode(Measurement measurement)
    {
        if (!measurementCodes.containsKey(measurement.getClass()))
            throw new IllegalArgumentException("Unknown measurement tool: " + measurement.getClass());
        return (CodeSequence)measurementCodes.get(measurement.getClass());
    }

    private static CodeSequence lookupNameCode(String measurementName)
    {
        // Any name starting with "Angle with " is folded to plain "Angle", so "Angle with X" maps
        // to the Angle code. Other names are looked up as they are and give null when absent.
        if (measurementName.startsWith("Angle with "))
            return lookupNameCode("Angle");
        return (CodeSequence)nameCodes.get(measurementName);
    }

    private static CodeSequence lookupUnitCode(CodeSequence nameSequence, String units)
    {
        // Standard deviation and mean are reported without units whatever string was passed, and
        // every other name needs its units in the table. For example, "Area" with "sq. cm" gives
        // CM2.
        if (nameSequence == CodeSequences.StandardDeviation)
            return CodeSequences.NoUnits;
        if (nameSequence == CodeSequences.Mean)
            return CodeSequences.NoUnits;
        if (!unitCodes.containsKey(units))
            throw new IllegalArgumentException("Unknown result units: [" + units + "] for measurement of " +
                                               nameSequence);
        return (CodeSequence)unitCodes.get(units);
    }

    private static Map buildToolCodeMap()
    {
        // The simple and Cobb angle tools share one code.
        return CollectionUtilities.finalMap(
                LinearMeasurementTool.class, CodeSequences.LinearMeasurement,
                EllipseMeasurementTool.class, CodeSequences.EllipseRegionOfInterestMeasurement,
                SimpleAngleMeasurementTool.class, CodeSequences.AngleMeasurement,
                CobbAngleTool.class, CodeSequences.AngleMeasurement,
                OrthogonalMeasurementTool.class, CodeSequences.OrthogonalMeasurement,
                FreehandRoiMeasurement.class, CodeSequences.FreehandRegionOfInterestMeasurement,
                VolumeRegionMeasurement.class, CodeSequences.VolumeRegionOfInterestMeasurement,
                VolumeSnapshotTool.class, CodeSequences.VolumeRegionOfInterestMeasurementSnapshot
            );
    }

    private static Map buildNameCodeMap()
    {
        // Ortho and Ref results are both recorded as lengths.
        return CollectionUtilities.finalMap(
                "Angle", CodeSequences.Angle,
                "Length", CodeSequences.Length,
                "Volume", CodeSequences.Volume,
                "Area", CodeSequences.Area,
                "SD", CodeSequences.StandardDeviation,
                "Mean", CodeSequences.Mean,
                "Ortho", CodeSequences.Length,
                "Ref", CodeSequences.Length
            );
    }

    private static Map buildUnitCodeMap()
    {
        return CollectionUtilities.finalMap(
                "degrees", CodeSequences.DEG,
                "cm", CodeSequences.CM,
                "sq. cm", CodeSequences.CM2,
                "cubic cm", CodeSequences.CM3,
                "pixels", CodeSequences.PIXELS,
                "sq. pixels", CodeSequences.PIXELS2
            );
    }
}
