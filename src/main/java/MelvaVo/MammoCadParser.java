/*
 * Converts a mammography CAD structured report, given as a DICOM object, into a CadResult. load
 * matches the converted content to the document root template. It then fills a presentation state
 * builder with header values, the detection summary, image library entries and one annotation per
 * individual impression. The helpers walk the template tree top-down: impressions hold
 * single-image findings and composite features, composite features hold further findings, and each
 * finding is dispatched on its type to a type-specific builder that receives shared
 * rendering-intent, algorithm and geometry parts. Failures during load are rethrown as
 * WrappedException, except a missing content date, which is logged and left null.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.SpatialCoordinatesContentItem;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.srtemplates.CadAlgorithmIdentificationTemplate;
import com.syrobex.datamodels.dicom.srtemplates.CadDetectionPerformedTemplate;
import com.syrobex.datamodels.dicom.srtemplates.CadDetectionsPerformedTemplate;
import com.syrobex.datamodels.dicom.srtemplates.CadImageLibraryEntryTemplate;
import com.syrobex.datamodels.dicom.srtemplates.CadOperatingPointsTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadCalcificationClusterTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadCompositeFeatureBodyTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadCompositeFeatureTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadDensityTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadDocumentRootTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadGeometryTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadIndividualCalcificationTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadIndividualImpressionRecommendationTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadOverallImpressionRecommendationTemplate;
import com.syrobex.datamodels.dicom.srtemplates.MammoCadSingleImageFindingTemplate;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.mammocad.model.DeviceManufacturer;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MammoCadParser implements DicomObjectLoader {

    /**
     * Shared global debug channel, used here only to warn about a missing content date.
     */
    private static final Debug logger = DebugManager.getGlobalDefault();
    /**
     * Shared instance with both values null, returned for every detection that has no operating
     * points.
     */
    private static final OperatingPoint emptyOperatingPoints = new OperatingPoint(null, null);

    public static CadResult parse(DicomObject dicomObject) throws WrappedException {
        // Each call uses a fresh parser; the class keeps only static fields, so this is equivalent
        // to calling load.
        return new MammoCadParser().load(dicomObject);
    }

    @Override
    public CadResult load(DicomObject object) throws WrappedException {
        try {
            // The DICOM object is first converted to SR content and matched to the root template;
            // every helper below reads from the resulting instance tree.
            SrTemplateInstance root = SrTemplateUtils.parse(MammoCadDocumentRootTemplate.MammoCadDocumentRoot,
                SrContentConverter.convertDicomObject(object));
            PresentationStateBuilder builder = new PresentationStateBuilder();
            // Header strings are read with getS using numeric keys. A DicomException from a
            // missing value here propagates and is wrapped, unlike the content date, which is
            // caught.
            builder.setName(object.getS(63));
            builder.setDate(getContentDate(object));
            builder.setManufacturer(DeviceManufacturer.lookup(object.getS(84)));
            builder.setConfiguration(toDetectionResult(root));
            addImageLibraryEntries(builder, root);
            addOverallImpressionRecommendation(builder,
                MammoCadDocumentRootTemplate.MammoCadDocumentRoot.getOverallImpressionRecommendation(root));
            return builder.build();
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    private static void addImageLibraryEntries(PresentationStateBuilder builder, SrTemplateInstance root) {
        // Entries are added in template order; the cast assumes the list holds SrTemplateInstance
        // elements.
        for (SrTemplateInstance instance : (List<SrTemplateInstance>) MammoCadDocumentRootTemplate.MammoCadDocumentRoot.getImageLibraryEntries(root)) {
            builder.addImage(toImageLibraryEntry(instance));
        }
    }

    private static ImageReference toImageLibraryEntry(SrTemplateInstance instance) {
        // Each entry keeps the referenced image identifier together with its row and column
        // patient orientation.
        return new ImageReference(
            CadImageLibraryEntryTemplate.CadImageLibraryEntry.getReferencedImageIdentifier(instance),
            CadImageLibraryEntryTemplate.CadImageLibraryEntry.getPatientOrientationRow(instance),
            CadImageLibraryEntryTemplate.CadImageLibraryEntry.getPatientOrientationColumn(instance));
    }

    private static void addOverallImpressionRecommendation(
        PresentationStateBuilder builder, SrTemplateInstance overallImpressionRecommendation)
    {
        // Adds one annotation per individual impression, in template order.
        for (SrTemplateInstance instance : MammoCadOverallImpressionRecommendationTemplate.MammoCadOverallImpressionRecommendation.getIndividualImpressionRecommendations(overallImpressionRecommendation)) {
            builder.addAnnotation(toImpressionRecommendation(instance));
        }
    }

    private static PresentationData toImpressionRecommendation(SrTemplateInstance impressionRecommendation) {
        FindingSetBuilder builder = new FindingSetBuilder();
        // The owner code carries only the rendering intent with no operating point, unlike
        // findings built through toRenderingIntent.
        builder.setOwner(new PresentationCode(MammoCadIndividualImpressionRecommendationTemplate.MammoCadIndividualImpressionRecommendation.getRenderingIntent(impressionRecommendation)));
        for (SrTemplateInstance instance : (List<SrTemplateInstance>) MammoCadIndividualImpressionRecommendationTemplate.MammoCadIndividualImpressionRecommendation.getSingleImageFindings(impressionRecommendation)) {
            CadSingleImageFinding findings = toSingleImageFinding(instance);
            // Unknown finding types come back null and are left out of the stages.
            if (findings != null) {
                builder.addStage(findings);
            }
        }
        // Composite features are added after all single-image findings, each built with its own
        // nested findings.
        for (SrTemplateInstance instance : (List<SrTemplateInstance>) MammoCadIndividualImpressionRecommendationTemplate.MammoCadIndividualImpressionRecommendation.getCompositeFeatures(impressionRecommendation)) {
            builder.addStep(toCompositeFeature(instance));
        }
        return builder.build();
    }

    private static CadSingleImageFinding toSingleImageFinding(SrTemplateInstance instance) {
        CodeSequence type = MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getSingleImageFinding(instance);
        // Types are compared by reference, so only the shared CodeSequences constants match; an
        // equal but separate CodeSequence object falls through to the null branch.
        if (type == CodeSequences.CalcificationCluster) {
            // All three branches build the same three shared parts, in argument order, before
            // handing the instance to the type-specific builder.
            return buildCalcificationClusterFinding(
                toRenderingIntent(instance),
                toAlgorithmIdentification(MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getAlgorithmIdentification(instance)),
                toCadGeometry(MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getCadGeometry(instance)),
                instance);
        }
        else if (type == CodeSequences.BreastDensity) {
            return buildBreastDensityFinding(
                toRenderingIntent(instance),
                toAlgorithmIdentification(MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getAlgorithmIdentification(instance)),
                toCadGeometry(MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getCadGeometry(instance)),
                instance);
        }
        else if (type == CodeSequences.IndividualCalcification) {
            return buildIndividualCalcificationFinding(
                toRenderingIntent(instance),
                toAlgorithmIdentification(MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getAlgorithmIdentification(instance)),
                toCadGeometry(MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getCadGeometry(instance)),
                instance);
        }
        else {
            // Any other finding type yields null, and each caller decides whether to skip it.
            return null;
        }
    }

    private static CadSingleImageFinding buildCalcificationClusterFinding(
        PresentationCode presentationCode, ImageModel algorithmIdentification, OutlineAnchor cadGeometry, SrTemplateInstance instance)
    {
        CodeSequenceBuilder builder = new CodeSequenceBuilder();
        builder.setSeries(presentationCode);
        builder.setImage(algorithmIdentification);
        builder.setTool(cadGeometry);
        // Nested findings go through the same dispatch recursively. The cast requires each
        // non-null result to be a CalcificationGroup.
        for (SrTemplateInstance findings : (List<SrTemplateInstance>) MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getSingleImageFindings(instance)) {
            builder.addItem((CalcificationGroup) toSingleImageFinding(findings));
        }
        SrTemplateInstance calcificationCluster = MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getCalcificationCluster(instance);
        // The distribution code is set only when the cluster content item is present; otherwise it
        // is never set on the builder.
        if (calcificationCluster != null) {
            builder.setCodeSequence(MammoCadCalcificationClusterTemplate.MammoCadCalcificationCluster.getCalcificationDistribution(calcificationCluster));
        }
        return builder.build();
    }

    private static CadSingleImageFinding buildIndividualCalcificationFinding(
        PresentationCode presentationCode, ImageModel algorithmIdentification, OutlineAnchor cadGeometry, SrTemplateInstance instance)
    {
        ExportJobBuilder builder = new ExportJobBuilder();
        builder.setSeries(presentationCode);
        builder.setImage(algorithmIdentification);
        builder.setTool(cadGeometry);
        SrTemplateInstance individualCalcification = MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getIndividualCalcification(instance);
        // Calcification types are set only when the individual calcification item exists.
        if (individualCalcification != null) {
            builder.setItems(MammoCadIndividualCalcificationTemplate.MammoCadIndividualCalcification.getCalcificationTypes(individualCalcification));
        }
        return builder.build();
    }

    private static CadSingleImageFinding buildBreastDensityFinding(
        PresentationCode presentationCode, ImageModel algorithmIdentification, OutlineAnchor cadGeometry, SrTemplateInstance instance)
    {
        BreastDensityItemBuilder builder = new BreastDensityItemBuilder();
        builder.setSeries(presentationCode);
        builder.setImage(algorithmIdentification);
        builder.setTool(cadGeometry);
        SrTemplateInstance density = MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getDensity(instance);
        // Both density values come from the same density item, so they are set together or not at
        // all.
        if (density != null) {
            builder.setCodeSequence(MammoCadDensityTemplate.MammoCadDensity.getShape(density));
            builder.setDensityValues(MammoCadDensityTemplate.MammoCadDensity.getMargins(density));
        }
        return builder.build();
    }

    private static PresentationCode toRenderingIntent(SrTemplateInstance instance) {
        CodeSequence renderingIntent = MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getRenderingIntent(instance);
        Double operatingPoint = MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding.getOperatingPoint(instance);
        // A missing operating point gives a code with the intent alone. A present one is truncated
        // toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
        if (operatingPoint == null) {
            return new PresentationCode(renderingIntent);
        }
        else {
            return new PresentationCode(renderingIntent, Integer.valueOf(operatingPoint.intValue()));
        }
    }

    private static RenderingIntentSequence toCompositeFeature(SrTemplateInstance instance) {
        DisplayRuleBuilder builder = new DisplayRuleBuilder();
        builder.setCodeSequence(MammoCadCompositeFeatureTemplate.MammoCadCompositeFeature.getCompositeFeatureType(instance));
        // The view filter carries the composite feature's rendering intent without an operating
        // point.
        builder.setViewFilter(new PresentationCode(MammoCadCompositeFeatureTemplate.MammoCadCompositeFeature.getRenderingIntent(instance)));
        SrTemplateInstance body = MammoCadCompositeFeatureTemplate.MammoCadCompositeFeature.getCompositeFeatureBody(instance);
        // The reformat part comes from the algorithm identification in the feature body, not from
        // the feature itself.
        builder.setReformat(toAlgorithmIdentification(MammoCadCompositeFeatureBodyTemplate.MammoCadCompositeFeatureBody.getAlgorithmIdentification(body)));
        for (SrTemplateInstance findings : MammoCadCompositeFeatureTemplate.MammoCadCompositeFeature.getSingleImageFindings(instance)) {
            CadSingleImageFinding singleImageFinding = toSingleImageFinding(findings);
            // As in impressions, unknown finding types are skipped.
            if (singleImageFinding != null) {
                builder.addAction(singleImageFinding);
            }
        }
        return builder.build();
    }

    private static FindingContext toDetectionResult(SrTemplateInstance root) {
        ProcedureMappingBuilder builder = new ProcedureMappingBuilder();
        // The status is set first. Successful detections then become items and failed ones become
        // removed items, each converted the same way.
        builder.setCodeSequence(MammoCadDocumentRootTemplate.MammoCadDocumentRoot.getDetectionResultStatus(root));
        SrTemplateInstance instance = MammoCadDocumentRootTemplate.MammoCadDocumentRoot.getDetectionsPerformed(root);
        for (SrTemplateInstance detectionPerformed : (List<SrTemplateInstance>) CadDetectionsPerformedTemplate.CadDetectionsPerformed.getSuccessfulDetections(instance)) {
            builder.addItem(toDetectionPerformed(detectionPerformed));
        }
        for (SrTemplateInstance detectionPerformed : (List<SrTemplateInstance>) CadDetectionsPerformedTemplate.CadDetectionsPerformed.getFailedDetections(instance)) {
            builder.addRemovedItem(toDetectionPerformed(detectionPerformed));
        }
        return builder.build();
    }

    private static CadDetection toDetectionPerformed(SrTemplateInstance detectionPerformed) {
        return new CadDetection(
            CadDetectionPerformedTemplate.CadDetectionPerformed.getDetectionPerformed(detectionPerformed),
            toAlgorithmIdentification(CadDetectionPerformedTemplate.CadDetectionPerformed.getAlgorithmIdentification(detectionPerformed)),
            toOperatingPoints(CadDetectionPerformedTemplate.CadDetectionPerformed.getOperatingPoints(detectionPerformed)),
            CadDetectionPerformedTemplate.CadDetectionPerformed.getReferencedImageIdentifiers(detectionPerformed));
    }

    private static OperatingPoint toOperatingPoints(SrTemplateInstance operatingPoints) {
        // Absent operating points map to the shared all-null instance rather than a new object.
        if (operatingPoints == null) {
            return emptyOperatingPoints;
        }
        Double maximum = CadOperatingPointsTemplate.CadOperatingPoints.getMaximumOperatingPoint(operatingPoints);
        Double recommended = CadOperatingPointsTemplate.CadOperatingPoints.getRecommendedOperatingPoint(operatingPoints);
        // Each value is truncated on its own, so one may be null while the other is set. For
        // example, a maximum of 75.8 with no recommended point gives (75, null).
        return new OperatingPoint(
            maximum == null ? null : Integer.valueOf(maximum.intValue()),
            recommended  == null ? null : Integer.valueOf(recommended.intValue()));
    }

    private static ImageModel toAlgorithmIdentification(SrTemplateInstance instance) {
        return new ImageModel(
            CadAlgorithmIdentificationTemplate.CadAlgorithmIdentification.getName(instance),
            CadAlgorithmIdentificationTemplate.CadAlgorithmIdentification.getVersion(instance),
            CadAlgorithmIdentificationTemplate.CadAlgorithmIdentification.getParameters(instance));
    }

    private static OutlineAnchor toCadGeometry(SrTemplateInstance instance) {
        // The center is the first point of the center item's graphic data. A missing center, or
        // data with fewer than two values, throws an exception that load wraps.
        Point2D center = (Point2D) toPoints(MammoCadGeometryTemplate.MammoCadGeometry.getCenter(instance).getGraphicData()).get(0);
        // The outline is optional and is null in the OutlineAnchor when absent.
        SpatialCoordinatesContentItem outline = MammoCadGeometryTemplate.MammoCadGeometry.getOutline(instance);
        return new OutlineAnchor(
            center,
            outline != null ? toSpatialCoordinates(outline) : null,
            MammoCadGeometryTemplate.MammoCadGeometry.getCenterReferencedImage(instance));
    }

    private static GraphicTypeSet toSpatialCoordinates(SpatialCoordinatesContentItem instance) {
        return new GraphicTypeSet(instance.getGraphicType(), toPoints(instance.getGraphicData()));
    }

    private static List toPoints(double[] points) {
        List<Point2D.Double> result = new ArrayList<>(points.length);
        // Values are read as consecutive x,y pairs and an odd trailing value is dropped, so [1, 2,
        // 3, 4, 5] gives (1,2) and (3,4).
        for (int i = 0; i < points.length / 2; i++) {
            result.add(new Point2D.Double(points[i*2], points[1+i*2]));
        }
        return result;
    }

    private static Date getContentDate(DicomObject object) {
        try {
            String date = object.getS(67);
            String time = object.getS(73);
            return DateUtilities.getDate(date, time);
        }
        catch (DicomException e) {
            logger.printWarning("DefaultMammoCadParser: Missing content date/time from SR document: " + JdtUtil.getSopInstanceUid(object));
            return null;
        }
    }
}
