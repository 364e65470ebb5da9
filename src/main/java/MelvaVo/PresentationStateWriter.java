/*
 * Builds a DICOM presentation state dataset describing how a viewport displays a series. The
 * constructor works on a copy of the viewport and fills one DicomObject in a fixed order: patient
 * and study modules (after a study UID check), common and series attributes, image references,
 * shutter, display area, graphic annotations, rotation and flip, reslice settings, optional
 * rescale, VOI LUT or window level, inversion and creator data. Nested items go through a
 * Sequences wrapper over the same dataset. With partialCopy set, series identity, content date and
 * time, instance number, renderable graphics and creator data are skipped. Static remove methods
 * delete matching elements from existing datasets.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomConstants;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.VoiLutFunction;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.DatasetImageComparator;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.transform.ImageGridTransform;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunctionFactory.TabularPixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.dicompr.VoiLutPrivateElementHelper;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;
import com.syrobex.tools.lib.math.DoubleRange;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates a DICOM Presentation State object.
 */
public class PresentationStateWriter implements DicomObjectGenerator {

    /**
     * Both values are passed on unchanged: the creator tag goes to writeInstanceIdentity, and the
     * element group goes to MeasurementItem, the private VOI LUT helper and
     * AdvancedVisualizationBlock.
     */
    private static final int PRIVATE_CREATOR_TAG = 0x1045;
    private static final int PRIVATE_ELEMENT_GROUP = 0x2001;

    /**
     * The dataset under construction. The sequences field wraps it, so nested item writes and
     * direct set calls fill the same object that getDicomObject returns.
     */
    private final DicomObject dataset;
    private final Sequences sequences;
    private final PersonRecord presentationInfo;
    private final Date creationDate;
    private final SeriesHeader seriesHeader;
    private final ImageSeries sourceModel;
    private final String referencedSeriesUid;
    /**
     * Holds ReferencedImageIdentifier items. The same list is written into several sequences, and
     * its size decides whether selectReferencedImages looks beyond the primary image.
     */
    private List referencedImages;
    private final ImageId imageId;
    /**
     * When true, series identity, content date and time, instance number, renderable graphics and
     * creator info are not written.
     */
    private final boolean partialCopy;

    public PresentationStateWriter(PersonRecord presentationInfo, Date creationDate, ImageViewport viewState,
            Rectangle displayAreaOverride, boolean supportRescale, int instanceNumber) throws DicomException {
        // Delegates with partialCopy false, so a full presentation state is produced.
        this(presentationInfo, creationDate, viewState, displayAreaOverride, supportRescale, instanceNumber, false);
    }

    public PresentationStateWriter(PersonRecord presentationInfo, Date creationDate, ImageViewport viewState,
            Rectangle displayAreaOverride, boolean supportRescale, int instanceNumber, boolean partialCopy)
            throws DicomException {
        this.presentationInfo = presentationInfo;
        this.creationDate = creationDate;
        this.partialCopy = partialCopy;

        // From here on viewState is the copy returned by prepareSource, so the stack moves made
        // while writing annotations act on the copy rather than on the caller's viewport.
        viewState = prepareSource(viewState);

        ImageSeries seriesModel = viewState.getSeriesModel();
        RenderContext displayedDataset = viewState.getDisplayedDataset();
        ImageId imageId = viewState.getRenderedImageId();
        ImageSeries imageModel = viewState.getImageModel();
        DisplayParameters displayParameters = viewState.getDisplayParameters();

        this.imageId = imageId;
        this.dataset = new DicomObject();
        this.sequences = new Sequences(dataset);
        this.sourceModel = imageModel;
        this.seriesHeader = sourceModel.getSeriesHeader();
        this.referencedSeriesUid = sourceModel.getSeriesHeader().getSeriesInstanceUid();
        // With supportRescale, only the rendered image is referenced, resolved against the image
        // model. Otherwise every image in the displayed sorted stack is referenced, resolved
        // against the series model.
        this.referencedImages = supportRescale ? ReferencedImageUtils.getReferencedImages(sourceModel, CollectionUtilities
                .finalList(new ImageId[] { getImageId() })) : ReferencedImageUtils.getReferencedImages(seriesModel,
                displayedDataset.getSortedStack().getImages());

        // The patient module is written before checkStudyConsistency, so a study mismatch aborts
        // the constructor after that module but before any other content.
        DicomTagWriter.writePatientModule(dataset, seriesHeader);
        checkStudyConsistency();
        setCommonAttributes();
        initExtras();
        DicomTagWriter.writeSeriesModule(dataset, seriesHeader);
        setSeriesReferences(instanceNumber);
        writeDisplayShutter(displayedDataset);
        writeDisplayArea(viewState, displayAreaOverride);
        writeGraphicAnnotations(viewState);
        writeRotationAndFlip(displayParameters);
        applyMarkup(seriesModel, dataset);
        // Rescale values are written when requested, or when every displayed image shares one
        // slope and intercept as tested by hasUniformRescale.
        if (supportRescale || PresentationStateWriter.hasUniformRescale(displayedDataset.getImage().getSeriesHeader(),
                displayedDataset.getSortedStack().getImages())) {
            writeRescale();
        }
        writeVoiLut(displayParameters.getColourmapParameters());
        writeColourInversion(displayParameters.getColourmapParameters());

        if (!this.partialCopy) {
            writeCreatorInfo(instanceNumber);
        }
        Log.trace("Saved SOP instance: " + getDicomObject().getS(63) + " Presentation seriesUid: "
                + this.presentationInfo.getSeriesInstanceUid() + " dSlice: " + viewState.describeImage());
    }

    /**
     * Refreshes render parameters, reloads the tool manager and clears the overlay renderables on
     * the caller's viewport before copying. It then sets panel size, enabled and visible flags and
     * clip bounds on the copy explicitly.
     */
    private ImageViewport prepareSource(ImageViewport viewState) {
        viewState.createRenderParameters();
        viewState.getOverlayRenderer().reload();
        viewState.getOverlay().getRenderableCollection().clear();

        // Work on a copy
        ImageViewport copy = new ImageViewport(viewState);
        copy.setPanelSize(viewState.getPanelSize());
        copy.getDisplayedDataset().setEnabled(viewState.getDisplayedDataset().isEnabled());
        copy.getDisplayedDataset().setVisible(viewState.getDisplayedDataset().isVisible());
        copy.setClipBounds(viewState.getClipBounds());

        // A copy with no valid image is moved to stack position 0 and made visible, so the later
        // writers have an image to work with.
        if (!copy.hasValidImage()) {
            copy.getDisplayedDataset().getSequence().applyTransform(new StackPositionIndex(0));
            copy.getDisplayedDataset().setVisible(true);
            copy.createRenderParameters();
        }

        return copy;
    }

    /**
     * True for an empty or single-image list. Otherwise any image carrying element 505 gives
     * false, and every image must match the first image's slope and intercept, read with defaults
     * 1.0 and 0.0. For slopes 1.0, 1.0 and 2.0, the third image makes it return false.
     */
    public static boolean hasUniformRescale(SeriesHeader seriesHeader, List images) {
        if (images.size() <= 1) 
        {
            return true;
        }
        ImageId referenceImageId = (ImageId) images.get(0);
        if (seriesHeader.hasElement(referenceImageId, 505)) {
            return false;
        }
        // Missing values count as the defaults, so an image without them matches one that stores
        // slope 1.0 and intercept 0.0 explicitly.
        double slope = seriesHeader.getElementValueDouble(referenceImageId, 490, 1.0);
        double intercept = seriesHeader.getElementValueDouble(referenceImageId, 489, 0.0);
        for (Iterator iter = images.iterator(); iter.hasNext();) {
            ImageId image = (ImageId) iter.next();
            if (seriesHeader.hasElement(image, 505)) {
                return false;
            } 
            else {
                double currentSlope = seriesHeader.getElementValueDouble(image, 490, 1.0);
                double currentIntercept = seriesHeader.getElementValueDouble(image, 489, 0.0);
                if (currentSlope != slope || currentIntercept != intercept) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public DicomObject getDicomObject() {
        return dataset;
    }

    private ImageId getImageId() {
        return imageId;
    }

    private void checkStudyConsistency() throws DicomException {
        // Throws before the study module is written when the presentation target belongs to a
        // different study than the source series.
        if (!this.presentationInfo.getStudyInstanceUid().equals(seriesHeader.getStudyInstanceUid())) {
            throw new DicomException("Attempt to add instance from study " + seriesHeader.getStudyInstanceUid()
                    + " to PR series in study " + presentationInfo.getStudyInstanceUid());
        }

        DicomTagWriter.writeStudyModule(dataset, seriesHeader);
    }

    /**
     * Add attributes which are common to all presentations.
     */
    private void setCommonAttributes() throws DicomException {
        // The modality is written for partial copies too; the attributes below are not.
        dataset.set(81, Modality.PR.getModalityString());

        //If partialCopy, don't overwrite SeriesInstanceUID, SeriesNumber, SeriesDescription, ContentDate or ContentTime
        if (partialCopy) {
            return;
        }

        dataset.set(426, this.presentationInfo.getSeriesInstanceUid());
        dataset.set(428, this.presentationInfo.getSeriesNumber());
        // Content date and time both come from creationDate, converted to DICOM string form.
        dataset.set(65, new DDate(DateUtilities.getDicomDateString(creationDate)));
        dataset.set(71, DateUtilities.getDicomTimeString(creationDate));
        dataset.set(97, this.presentationInfo.getSeriesDescription());
    }

    private void initExtras() {
    }

    private void writeCreatorInfo(int instanceNumber) throws DicomException {
        // The presentation's series UID serves as the creator identifier, written together with
        // the private creator tag, instance number and creation date.
        String creatorId = this.presentationInfo.getSeriesInstanceUid();
        DicomTagWriter.writeInstanceIdentity(dataset, PRIVATE_CREATOR_TAG, creatorId, instanceNumber, creationDate);
    }

    /**
     * Set study and series references.
     */
    private void setSeriesReferences(int instanceNumber) throws DicomException {
        // Content label, description and creator name are copied from presentationInfo even for
        // partial copies.
        dataset.set(1403, this.presentationInfo.getContentLabel());
        dataset.set(1404, this.presentationInfo.getContentDescription());
        dataset.set(1407, this.presentationInfo.getContentCreatorName());

        // Item 0 of sequence 109 gets the source series UID, and writeReferencedImages adds the
        // image references nested inside that same item.
        sequences.set(109, 0, 426, referencedSeriesUid);
        writeReferencedImages(109, 0, referencedImages);

        if (partialCopy) {
            return;
        }

        // Instance number and content date and time are set only for full copies.
        dataset.set(430, new Integer(instanceNumber));
        dataset.set(1405, DateUtilities.getDicomDateString(creationDate));
        dataset.set(1406, DateUtilities.getDicomTimeString(creationDate));
    }

    /**
     * Add references to a series.
     */
    private void writeReferencedImages(int topLevelTag, int topLevelIndex, List images) throws DicomException {
        // Each identifier becomes item i of the nested sequence 113 under the given top-level
        // item, so list order sets item order.
        for (int i = 0; i < images.size(); i++) {
            ReferencedImageIdentifier identifier = (ReferencedImageIdentifier) images.get(i);
            sequences.set(topLevelTag, topLevelIndex, 113, i, 115, identifier.getSopClassUid());
            sequences.set(topLevelTag, topLevelIndex, 113, i, 116, identifier.getSopInstanceUid());
            // Frame numbers are held 0-based and written 1-based, so frame 0 is written as 1. A
            // negative number means no frame, and element 117 is then omitted.
            if ((identifier.getFrameNumber() >= 0)) {
                sequences.set(topLevelTag, topLevelIndex, 113, i, 117, new Integer(identifier.getFrameNumber() + 1));
            }
        }
    }

    private void writeDisplayShutter(RenderContext displayedDataset) throws DicomException {
        // A disabled dataset gets no shutter at all, and an image without a shutter in the series
        // header is skipped as well.
        if (!displayedDataset.isEnabled()) {
            return; // Don't use display shutter when dataset is disabled
        }
        DisplayShutter shutter = sourceModel.getSeriesHeader().getImageDisplayShutter(getImageId());
        if (shutter == null) {
            return;
        }
        shutter.writeToDicom(dataset);
    }

    private void writeDisplayArea(ImageViewport viewState, Rectangle displayBounds) throws DicomException {
        // Writing the references first fills item 0 of sequence 1413, and the corner points and
        // constants below are added to that same item.
        writeReferencedImages(1413, 0, referencedImages);

        // The screen transform maps panel pixels back to slice coordinates, so the stored area
        // covers what was visible.
        ImageViewTransform viewTransform = viewState.createScreenTransform();
        // Without an override, the whole panel is used.
        if (displayBounds == null) {
            displayBounds = new Rectangle(0, 0, (int) viewState.getPanelSize().getWidth(), (int) viewState.getPanelSize().getHeight());
        }
        Point2D topLeft = viewTransform.screenToSlicePoint(new Point2D.Double(displayBounds.getMinX(), displayBounds.getMinY()));
        // Max values minus 1 give the last pixel inside the rectangle, so a 512 by 512 panel maps
        // screen points (0,0) and (511,511).
        Point2D bottomRight = viewTransform.screenToSlicePoint(new Point2D.Double(displayBounds.getMaxX() - 1, displayBounds
                .getMaxY() - 1));

        writeCornerPoint(topLeft, 1411);
        writeCornerPoint(bottomRight, 1412);

        // Presentation size mode comes from DICOM_SCALE_TO_FIT, and element 1417 is written as two
        // values of 1.
        sequences.set(1413, 0, 1415, DicomConstants.DICOM_SCALE_TO_FIT.get(0));
        sequences.set(1413, 0, 1417, new Integer(1), 0);
        sequences.set(1413, 0, 1417, new Integer(1), 1);
    }

    private void writeCornerPoint(Point2D point, int cornerTag) throws DicomException {
        // Rounds each slice coordinate and adds 1 to store 1-based pixel positions, so a point at
        // (10.4, 20.6) is written as (11, 22).
        sequences.set(1413, 0, cornerTag, new Integer(1 + (int) Math.round(point.getX())),
                0);
        sequences.set(1413, 0, cornerTag, new Integer(1 + (int) Math.round(point.getY())),
                1);
    }

    /**
     * Remove displayed area information from dataset.
     */
    public static void removeDisplayArea(DicomObject dataset){
	    // Deletes the sequence that writeDisplayArea fills.
	    dataset.deleteItem(1413);
    }

    private void writeGraphicAnnotations(ImageViewport viewState) throws DicomException {
        // For each selected image, the copied viewport is stepped to that image so its completed
        // tools are measured in that image's screen transform.
        ImageIndexer sortedImages = viewState.getDisplayedDataset().getSortedStack();
        AbstractStackPosition viewTransform = viewState.getDisplayedDataset().getSequence();
        Map layerLabels = buildLayerLabels(viewState.getDisplayedDataset().getOverlays());
        Map markupWriters = new HashMap();
        // Layer indexes run across all images, so every written layer gets its own item in the
        // annotation and layer sequences.
        int layerIndex = 0;

        for (Iterator images = selectReferencedImages(viewState.getPrimaryImageId(), viewState.getDisplayedDataset()).iterator(); images
                .hasNext();) {
            ImageId imageId = (ImageId) images.next();
            // Images that are not in the displayed sorted stack are skipped.
            if (!sortedImages.containsImage(imageId)) {
                continue;
            }

            // Moves the stack by the distance between this image and the primary image reference.
            // Render parameters are then rebuilt and tools reloaded, so getCompletedTools returns
            // the tools for this image.
            viewTransform.setValue(sortedImages.getPosition(imageId).distanceTo(viewState.getPrimaryImageRef()), true);
            viewState.createRenderParameters();

            GraphicToolManager graphicTools = viewState.getOverlayRenderer();
            graphicTools.reload();
            ImageViewTransform viewTransform3d = viewState.createScreenTransform();

            RenderableCollection layers = viewState.getOverlay().getRenderableCollection();
            // The renderable collection is cleared for each image and refilled with each tool's
            // measured layer.
            layers.clear();
            // Each layer written for this image references only this image.
            List referencedImages = ReferencedImageUtils.getReferencedImages(viewState.getSeriesModel(), Collections
                    .singletonList(imageId));
            // A value of -1 tells writeGraphicObject to skip distance calibration.
            double imageScale = (hasSaveToolsFlag(viewState)) ? viewState.getImageScale() : -1;
            for (Iterator i = graphicTools.getCompletedTools().iterator(); i.hasNext();) {
                Measurement tool = (Measurement) i.next();
                RenderableLayer layer = tool.measure(null, viewTransform3d);
                layers.add(layer, tool);
                // Tools without renderables are still added to the collection, but they write no
                // layer and use no layer index.
                if (layer.getRenderables().isEmpty()) {
                    continue; // Tool has no graphical component
                }

                // writeLayer must run first, because writeGraphicObject reads the annotation item
                // at layerIndex and throws if it is absent.
                writeLayer(layer, layerIndex, referencedImages);
                writeGraphicObject(markupWriters, tool, viewState.getImageParameters().getImageGrid().getImageGridTransform(),
                        layerIndex, (String) layerLabels.get(tool), imageScale);
                layerIndex++;
            }

            if (!viewState.getOverlayRenderer().getCompletedTools().isEmpty()) {
                Log.trace("Saving tools on: " + viewState.describeImage() + "\n"
                        + viewState.getOverlayRenderer().describeTools());
            }
        }
    }

    private boolean hasSaveToolsFlag(ImageViewport viewState) {
        return viewState.isImageFlippedX();
    }

    private Map buildLayerLabels(ImageItemRegistry marks) {
        // Numbers global items from 1 in iteration order. Tools not in this map get a null label
        // and therefore no dataset tool id.
        Map layerLabels = new HashMap();
        int labelIndex = 1;
        for (Iterator i = marks.getGlobalItems().iterator(); i.hasNext();) {
            Measurement tool = (Measurement) i.next();
            layerLabels.put(tool, String.valueOf(labelIndex++));
        }
        return layerLabels;
    }

    /**
     * Get list of images which the a given overlay refers to.
     */
    private List selectReferencedImages(ImageId primaryImageRef, RenderContext displayState) {
        ImageItemRegistry overlays = displayState.getOverlays();
        // With at most one referenced image, only the primary image is processed.
        if (referencedImages.size() <= 1) {
            return Collections.singletonList(primaryImageRef);
        }

        List allImages;
        // Without global items, only images that carry their own items are processed; with global
        // items, every image in the sorted stack is processed.
        if (overlays.getGlobalItems().isEmpty()) {
            allImages = overlays.getImageIdsWithItems();
        } 
        else {
            allImages = displayState.getSortedStack().getImages();
        }
        // The chosen list is sorted in dataset image order before it is returned.
        Collections.sort(allImages, new DatasetImageComparator(displayState.getImage().getSeriesHeader()));
        return allImages;
    }

    private void writeLayer(RenderableLayer layer, int layerIndex, List images) throws DicomException {
        // set layer info
        String label = "LAYER_" + layerIndex;
        // References and the label go into item layerIndex of sequence 1381. The same label plus
        // the index go into item layerIndex of sequence 1399, so both items carry the same label;
        // index 2 gives LAYER_2.
        writeReferencedImages(1381, layerIndex, images);
        sequences.set(1381, layerIndex, 1382, label);
        sequences.set(1399, layerIndex, 1382, label);
        sequences.set(1399, layerIndex, 1400, new Integer(layerIndex));

        // Partial copies keep the layer entries but append no renderable graphics.
        if (this.partialCopy) {
            return;
        }

        for (Iterator i = layer.getRenderables().iterator(); i.hasNext();) {
            RenderableObject child = (RenderableObject) i.next();
            child.appendToDicom(dataset, layerIndex);
        }
    }

    private void writeGraphicObject(Map writers, Measurement tool, ImageGridTransform viewTransform, int layerIndex,
            String datasetToolId, double imageScale) throws DicomException {
        // Throws IllegalStateException when writeLayer has not created the item for this layer
        // index.
        DicomObject annotationItem = (DicomObject) dataset.get(1381, layerIndex);
        if (annotationItem == null) {
            throw new IllegalStateException("Missing item " + layerIndex + " from GraphicAnnotationSequence");
        }
        MeasurementItem writer = new MeasurementItem(annotationItem, layerIndex, PRIVATE_ELEMENT_GROUP);

        // When no writer is registered for the tool class, the tool only produces a trace message
        // and no markup.
        DataHandler markupWriter = getMarkupWriter(writers, tool.getClass());
        if (markupWriter == null) {
            DebugManager.getDefault().printTrace("No DicomMarkupWriter for " + tool);
            return;
        }
        // The grid transform is set before the handler runs; the tool id and calibration are added
        // after it.
        writer.setGridTransform(viewTransform);
        markupWriter.handle(writer, tool);
        
        if (datasetToolId != null) {
            writer.setDatasetToolId(datasetToolId);
        }
        if (imageScale > 0) {
            writer.setDistanceCalibration(imageScale);
        }
    }
    
    public static void removeGraphicAnnotations(DicomObject object){
        // Deletes both sequences that writeLayer fills.
        object.deleteItem(1381);
        object.deleteItem(1399);
    }

    private DataHandler getMarkupWriter(Map writers, Class toolClass) {
        // Writers are cached per tool class in the map passed from writeGraphicAnnotations. A null
        // lookup is not cached, so it is repeated for the next tool of that class.
        DataHandler markupWriter = (DataHandler) writers.get(toolClass);
        if (markupWriter == null) {
            markupWriter = ViewerRegistry.getInstance().getResultHandler(toolClass);
            if (markupWriter != null) {
                writers.put(toolClass, markupWriter);
            }
        }
        return markupWriter;
    }

    private void writeRotationAndFlip(DisplayParameters displayParameters) throws DicomException {
        // A vertical flip is stored as a horizontal flip plus 180 degrees, because flipping
        // vertically equals flipping horizontally and then rotating by 180.
        double rotationDegrees = Math.toDegrees(displayParameters.getRotationAngle());
        boolean reflection = displayParameters.getFlipX();
        // Example: rotation pi/2 with only flipY gives reflection true and 270 degrees.
        // IEEEremainder(270, 360) is -90, which the step below turns back into 270.
        if (displayParameters.getFlipY()) {
            reflection = !reflection;
            rotationDegrees += 180;
        }

        // Evaluate the expression modulo 360 to get a value from 0 to 359 degrees
        rotationDegrees = Math.IEEEremainder(rotationDegrees, 360.0);
        if (rotationDegrees < 0) {
            rotationDegrees += 360;
        }

        // Only 0, 90, 180 or 270 can be stored
        int quadrant = ((int) Math.round(rotationDegrees / 90)) % 4;
        // Any angle more than 1e-6 away from a multiple of 90 throws. The modulo 4 above maps a
        // value just under 360 to quadrant 0.
        if (Math.abs(rotationDegrees - 90 * Math.round(rotationDegrees / 90)) > 1e-6) {
            throw new DicomException("DICOM PR objects cannot store a rotation of " + rotationDegrees + " degrees");
        }

        // Quadrant 3 is written as 270. The flag is Y when the combined reflection is set.
        dataset.set(1410, new Integer(quadrant * 90));
        String flipYN = (reflection) ? "Y" : "N";
        dataset.set(1398, flipYN);
    }
    
    public static void removeFlip(DicomObject dataset) {
        dataset.deleteItem(1398);
    }

    public static void removeRotation(DicomObject dataset) {
        dataset.deleteItem(1410);
    }

    private void writeRescale() throws DicomException {
        // When element 505 is present for the image, that element is copied from the series
        // header. Otherwise slope and intercept are written with defaults 1.0 and 0.0, and element
        // 491 is set to US.
        if (seriesHeader.hasElement(imageId, 505)) {
            DicomTagUpdater tagUpdater = new DicomTagUpdater(seriesHeader, new int[] { 505 });
            tagUpdater.setImageId(imageId);
            tagUpdater.update(dataset);
        } 
        else {
            double slope = seriesHeader.getElementValueDouble(imageId, 490, 1.0);
            double intercept = seriesHeader.getElementValueDouble(imageId, 489, 0.0);
            dataset.set(490, Double.valueOf(slope));
            dataset.set(489, Double.valueOf(intercept));
            dataset.set(491, "US");
        }
    }

    private void writeVoiLut(ColourmapParameters colourmapParams) throws DicomException {
        // References are written into item 0 of sequence 1408 first, and the LUT or window values
        // then go into that same item.
        writeReferencedImages(1408, 0, referencedImages);
        PixelDisplayValueMappingFunction function = colourmapParams.getPixelDisplayValueMappingFunction();
        // Tabular functions produce an explicit lookup table; every other function type is written
        // as window centre and width.
        if (function.getFunctionType() == PixelDisplayValueMappingFunction.FunctionType.TABULAR) {
            writeTabularLut((TabularPixelDisplayValueMappingFunction) function, colourmapParams.getRealWindowLevel());
        } 
        else {
            writeWindowLevel(function.getFunctionType(), colourmapParams.getRealWindowLevel());
        }
    }

    private void writeTabularLut(TabularPixelDisplayValueMappingFunction function, WindowLevel wl) throws DicomException {
        DicomObject item = (DicomObject) dataset.get(1408, 0);
        // The table is built from the function, the real window level and the image's real pixel
        // value range. The same range and the function's lookup table index are also stored in
        // private elements.
        DoubleRange pixelValueBounds = RenderingDicomUtils.getRealPixelValueRange(seriesHeader.getValueAccessor(imageId));
        item.append(510, LookupTableDicomBuilder.buildLookupTable(ValueOfInterestLut.createLookupTable(function, wl,
                pixelValueBounds)));
        VoiLutPrivateElementHelper.addPrivateImsVoiLutElements(item, wl.toRange(), pixelValueBounds, function
                .getLookupTableIndex(), PRIVATE_ELEMENT_GROUP);
    }

    private void writeWindowLevel(PixelDisplayValueMappingFunction.FunctionType functionType, WindowLevel windowLevel) throws DicomException {
        // Width and centre are converted to their DICOM form before being written.
        double windowWidth = WindowLevel.convertToDicomWindowWidth(windowLevel.getWidth());
        double windowCentre = WindowLevel.convertToDicomWindowCentre(windowLevel.getCentre());

        sequences.set(1408, 0, 487, new Double(windowCentre));
        sequences.set(1408, 0, 488, new Double(windowWidth));

        // Also write out the voi function
        VoiLutFunction function = VoiLutFunction.lookup(functionType.name());
        // The VOI function is looked up by the enum name of the mapping function type.
        sequences.set(1408, 0, CustomDDictEntries.VOI_LUT_FUNCTION.getKey(), function.name());
    }

    public static void removeVoiLut(DicomObject dataset){
    	// Deletes the sequence that writeVoiLut fills.
    	dataset.deleteItem(1408);
    }

    /**
     * Write pixel transformation info.
     */
    private void writeColourInversion(ColourmapParameters parameters) throws DicomException {
        // The inversion element always gets a value: IDENTITY unless the colour map is inverted.
        String direction = "IDENTITY";
        if (parameters.isInverted()) {
            direction = "INVERSE";
        }

        dataset.set(1240, direction);
    }
    
    public static void removeColourInversion(DicomObject dataset) {
        dataset.deleteItem(1240);   
    }

    public static PersonRecord createPresentationInfo(final SeriesHeader sourceHeader) {
        // The returned record's getters read the source header on each call, so the presentation
        // reuses the source's study and series UIDs, series number, description and content
        // fields.
        return new PersonRecord() {
            @Override
            public String getStudyInstanceUid() {
                return sourceHeader.getStudyInstanceUid();
            }

            @Override
            public String getSeriesInstanceUid() {
                return sourceHeader.getSeriesInstanceUid();
            }

            @Override
            public Integer getSeriesNumber() {
                return (Integer) sourceHeader.getElementValue(428);
            }

            @Override
            public String getSeriesDescription() {
                return sourceHeader.getSeriesDescription();
            }

            @Override
            public String getContentLabel() {
                return (String) sourceHeader.getElementValue(1403);
            }

            @Override
            public String getContentDescription() {
                return (String) sourceHeader.getElementValue(1404);
            }

            @Override
            public Person getContentCreatorName() {
                return (Person) sourceHeader.getElementValue(1407);
            }
        };
    }

    /**
     * Apply markup for the given source.
     * Doesn't apply if source is one of the non-3D sources for the slice dataset.
     */
    private static void applyMarkup(ImageSeries source, DicomObject presentationState) throws DicomException {
        // Only reslice sources write settings. For those, the source is cast to FilterKind, and a
        // default filter writes its settings into a private block of the presentation state.
        if (!MprUtils.isReslice(source)) {
            return;
        }

        FilterKind filterKind = ((FilterKind) source);
        FilterFactory.createDefaultFilter(filterKind).writeSettings(new AdvancedVisualizationBlock(presentationState, PRIVATE_ELEMENT_GROUP),
                filterKind);
    }

}
