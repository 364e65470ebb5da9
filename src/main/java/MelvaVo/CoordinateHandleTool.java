/*
 * Spine-label controller whose annotations are LabelRecord overlays in the current series. A
 * handle is placed at the coordinate the layer's model gives for a spine label and is registered
 * with the viewport's overlay renderer. The build methods the base class requires delegate to
 * create, move and remove helpers, each of which returns the annotations that the change touches.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.Iterator;

public class CoordinateHandleTool extends SpineAnnotationController {

    public CoordinateHandleTool(FilmBox model, SpineLabelingModel viewModel) {
        super(model, viewModel);
    }

    @Override
    public void clearAnnotations() {
        for (Iterator iter = getAnnotations().iterator(); iter.hasNext();) {
            LabelRecord annotation = (LabelRecord)iter.next();
            annotation.update(((SpineLabelingModel)getLayer()).getViewState(), ((SpineLabelingModel)getLayer()).getCallback());
        }
    }

    @Override
    public ImmutableList getAnnotations() {
        return ViewportGeometry.getObjectsOfType(getSeries(), LabelRecord.class);
    }

    @Override
    public ImageStateBase getSpineTypeProvider() {
        return ((SpineLabelingModel)getLayer()).getModel();
    }

    /**
     * The handle starts at the model's stored coordinate for the label and is attached to the
     * viewport's renderer before it is returned.
     */
    public LabelRecord createHandle(SpineLabel spineType, ImageViewport viewport) {
        Coordinate4D point = getSpineTypeProvider().get(spineType);
        LabelRecord handle = new LabelRecord(point, spineType, ((SpineLabelingModel)getLayer()).getViewState(), ((SpineLabelingModel)getLayer()).getCallback());
        viewport.getOverlayRenderer().addTool(handle);
        return handle;
    }

    /**
     * Related annotations are gathered before and after the state change, so the result covers the
     * neighbours of both the old and the new label. An annotation related in both cases appears
     * twice.
     */
    public ImmutableList moveAndList(SpineLabel handle, LabelRecord spineType) {
        ImmutableList.Builder annotations = ImmutableList.builder();
        annotations.addAll(getRelatedAnnotations(spineType));
        spineType.setSpineLabelState(handle);
        annotations.addAll(getRelatedAnnotations(spineType));
        return annotations.build();
    }

    /**
     * This gathers annotations before and after in the same way, here around moving the anchor to
     * the model's coordinate for the new label.
     */
    public ImmutableList moveHandle(LabelRecord handle, SpineLabel spineType) {
        ImmutableList.Builder annotations = ImmutableList.builder();
        annotations.addAll(getRelatedAnnotations(handle));
        handle.setAnchorPosition(getSpineTypeProvider().get(spineType));
        annotations.addAll(getRelatedAnnotations(handle));
        return annotations.build();
    }

    public ImmutableList removeHandle(LabelRecord handle, ImageViewport viewport) {
        ImmutableList.Builder annotations = ImmutableList.builder();
        annotations.addAll(getRelatedAnnotations(handle));
        // After the handle is toggled in the renderer, the slice's annotations are added in place
        // of the handle's post-change neighbours.
        viewport.getOverlayRenderer().toggleTool(handle);
        annotations.addAll(getAnnotationsForSlice(viewport));
        return annotations.build();
    }

    @Override
    public ImmutableList createAnnotations(ImageViewport viewport) {
        return createAnnotationsForSlice(viewport);
    }

    @Override
    public AbstractOverlay createAnnotation(SpineLabel key, ImageViewport viewport) {
        return createHandle(key, viewport);
    }

    @Override
    public ImmutableList buildAnnotation(SpineLabel key, ImageViewport viewport) {
        ImmutableList.Builder overlays = ImmutableList.builder();
        overlays.addAll(getAnnotationsForSlice(viewport));
        // Slice annotations come first, then those related to the newly created handle.
        overlays.addAll(getRelatedAnnotations(createHandle(key, viewport)));
        return overlays.build();
    }

    @Override
    public ImmutableList buildUpdatedAnnotation(AbstractOverlay overlay, ImageViewport viewport) {
        return removeHandle((LabelRecord) overlay, viewport);
    }

    @Override
    public ImmutableList buildTypeChange(AbstractOverlay overlay, SpineLabel spineType) {
        return moveHandle((LabelRecord) overlay, spineType);
    }

    @Override
    public ImmutableList buildRetypedAnnotation(SpineLabel spineType, AbstractOverlay overlay) {
        return moveAndList(spineType, (LabelRecord) overlay);
    }

}
