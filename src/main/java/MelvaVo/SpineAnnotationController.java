package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;

import java.util.Iterator;
import java.util.List;

/**
 * Base controller for spine annotations placed on the displayed slice of a series.
 */
public abstract class SpineAnnotationController {

    private final FilmBox series;
    private final SpineLabelingLayer layer;

    /**
     * The default constructor.
     * 
     * @param series The series whose displayed slice will be annotated.
     * @param annoLayer The layer the annotations will be rendered on.
     */
    public SpineAnnotationController(final FilmBox series,
            final SpineLabelingLayer annoLayer) {
        this.series = series;
        this.layer = annoLayer;
    }

    public FilmBox getSeries() {
        return series;
    }

    public SpineLabelingLayer getLayer() {
        return layer;
    }

    /**
     * Build the annotations for the displayed slice and activate them.
     */
    public void refreshAnnotations() {
        // Does nothing when the series is empty or the displayed slice has no image plane.
        ImageViewport displaySlice = getDisplaySlice();

        if (!isSliceValid(displaySlice)) {
            return;
        }

        List newRegions = createAnnotations(displaySlice);
        activateAll(newRegions);
    }

    /**
     * Method used to create a new set of annotations for the given slice.
     * 
     * @param slice The slice that the annotation is being build on.
     * @return The List of ImageViewRegions drawn on the display.
     */
    public abstract ImmutableList createAnnotations(ImageViewport slice);

    /**
     * Get the annotation regions rendered on the given slice.
     * 
     * @return The List of annotation regions.
     */
    public List getAnnotationsForSlice(ImageViewport slice) {
        return ImageViewRegion.regionsOf(slice.getOverlayRenderer().getCompletedTools(),
                getSeries());
    }

    /**
     * Get the slice shown in the first view of the series.
     * 
     * @return The slice currently displayed, or null if the series is empty.
     */
    public ImageViewport getDisplaySlice() {
        // Only the first view of the series is consulted.
        return getSeries().getViewCount() == 0 ? null : getSeries().getView(0).getRenderContext();
    }

    /**
     * Check to see if the given slice is valid, i.e. that it is not null and that its image plane is not null.
     * 
     * @param slice The slice to be tested.
     * @return True if the slice is good for using.
     */
    public static boolean isSliceValid(ImageViewport slice) {
        return slice != null && slice.getImagePlane() != null;
    }

    /**
     * Get the List of ImageViewRegions belonging to the given annotation.
     * 
     * @param anno The annotation we are finding the regions of.
     * @return The List of ImageViewRegions related to this annotation.
     */
    public List getRelatedAnnotations(AbstractOverlay anno) {
        return ImageViewRegion.regionsOf(anno, getSeries());
    }

    /**
     * Activate all annotations
     * 
     * @param regions The List of regions to make live.
     */
    public void activateAll(List regions) {
        // Every element must be an ImageViewRegion; each one is repainted.
        for (Iterator iter = regions.iterator(); iter.hasNext();) {
            ((ImageViewRegion) iter.next()).repaint();
        }
    }

    /**
     * Find the annotation with the type and return it.
     * 
     * @param type The type to search for
     * @return The first SpineAnnotation of the given type found, null if unavailable.
     */
    public AbstractOverlay findAnnotationByType(SpineLabel type) {
        // Every annotation must implement SpineLabelingSource, or the cast fails. The first match
        // wins. The type must not be null.
        for (Iterator iter = getAnnotations().iterator(); iter.hasNext();) {
            AbstractOverlay anno = (AbstractOverlay) iter.next();
            if (type.equals(((SpineLabelingSource)anno).getSpineLabelState())) {
                return anno;
            }
        }

        return null;
    }

    /**
     * Check if annotations were built
     * 
     * @return True if there is at least one annotation.
     */
    public boolean hasAnnotations() {
        // Calls getAnnotations on every use, so subclasses control the cost.
        return getAnnotations().size() > 0;
    }

    /**
     * Create annotations of every available type on the provided slice if none exist yet. If annotations already
     * exist, clear them and return an empty list.
     */
    public ImmutableList createAnnotationsForSlice(ImageViewport slice) {
        // Acts as a toggle. With no annotations, it creates one annotation per available type and
        // returns their regions. Otherwise it clears them and returns an empty list.
        List types;

        if (!hasAnnotations()) {
            types = Lists.newArrayList();
            for (Iterator iter = getSpineTypeProvider().getKeys().iterator(); iter.hasNext();) {
                types.add(createAnnotation((SpineLabel) iter.next(), slice));
            }

            return ImageViewRegion.regionsOf(types, getSeries());
        }

        clearAnnotations();
        return ImmutableList.of();
    }

    /**
     * Fetch the type provider, this is used to get the types currently in use.
     * 
     * @return The provider of the annotation types currently available.
     */
    public abstract ImageStateBase getSpineTypeProvider();

    /**
     * Add a new annotation of the specified type on the displayed slice.
     * 
     * @param type The new type of annotation to add.
     */
    public void addAnnotation(SpineLabel type) {
        ImageViewport slice = getDisplaySlice();

        // Logs a warning and returns instead of throwing when no usable slice exists.
        if (!isSliceValid(slice)) {
            DebugManager.getDefault().printWarning("Cannot add new spine annotation: " + type
                    + ", Unable to obtain a display slice");
            return;
        }

        activateAll(buildAnnotation(type, slice));
    }

    /**
     * Build the new annotation with the provided type and build it on the given slice
     * 
     * @param type The type of annotation to add.
     * @param slice The slice that the annotation will be drawn on
     */
    public abstract ImmutableList buildAnnotation(SpineLabel type, ImageViewport slice);

    /**
     * Get list of spine annotations.
     * 
     * @return List of Abstract overlays which represent spine annotations.
     */
    public abstract ImmutableList getAnnotations();

    /**
     * Remove and clear up the annotations currently being displayed.
     */
    public abstract void clearAnnotations();

    /**
     * Create a new annotation belonging onto the provided slice.
     * 
     * @param type The type of annotation to add.
     * @param slice The slice to add the annotation to.
     * @return The new abstract overlay which belongs to the slice
     */
    public abstract AbstractOverlay createAnnotation(SpineLabel type, ImageViewport slice);

    /**
     * Change the type of an annotation. Does nothing if no annotation of oldType exists.
     */
    public void retypeAnnotation(SpineLabel newType, SpineLabel oldType) {
        AbstractOverlay oldAnno = findAnnotationByType(oldType);

        // A missing annotation of oldType is ignored silently.
        if (oldAnno == null) {
            return;
        }

        activateAll(buildRetypedAnnotation(newType, oldAnno));
    }

    /**
     * Build the regions replacing the given annotation with one of type newType.
     */
    public abstract ImmutableList buildRetypedAnnotation(SpineLabel newType, AbstractOverlay oldAnno);

    /**
     * Remove the annotation of the given type, if it exists.
     * 
     * @param type The type to remove
     */
    public void removeAnnotation(SpineLabel type) {
        AbstractOverlay anno = findAnnotationByType(type);
        if (anno == null) {
            return;
        }

        activateAll(buildTypeChange(anno, type));
    }

    /**
     * Build the regions resulting from removing the given annotation of the given type.
     */
    public abstract ImmutableList buildTypeChange(AbstractOverlay anno, SpineLabel type);

    /**
     * Rebuild the annotation of the given type on the displayed slice.
     */
    public void refreshAnnotation(SpineLabel type) {
        ImageViewport slice = getDisplaySlice();

        // Returns early only when the series is empty.
        if (slice == null) {
            return;
        }

        AbstractOverlay anno = findAnnotationByType(type);

        if (anno == null) {
            return;
        }

        activateAll(buildUpdatedAnnotation(anno, slice));
    }

    /**
     * Build the regions of the given annotation updated for the given slice.
     * 
     * @return ImmutableList
     */
    public abstract ImmutableList buildUpdatedAnnotation(AbstractOverlay anno, ImageViewport slice);
}
