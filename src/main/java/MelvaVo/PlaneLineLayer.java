/*
 * Manages spine-label annotations and one shared reference line on a series for a
 * PlaneLabelingController, and returns lists built from getRelatedAnnotations and region lookups
 * for the caller to act on. The reference line is found by scanning the series' Measurement
 * objects, and is created on first build at a point derived from the image plane. Label
 * annotations take a point and two offset coordinates from the controller's model, keyed by
 * SpineLabel, and are added as tools to the viewport's overlay renderer. Edit operations collect
 * related items of both the reference line and the annotation before and after the change, so the
 * result spans both states.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ParametricLine;

import java.util.Iterator;
import java.util.List;

/**
 * An AnnotationLayer tailored towards the PlaneLabelingController.
 *
 */
public class PlaneLineLayer extends SpineAnnotationController
{
    public PlaneLineLayer(FilmBox container, PlaneLabelingController layer)
    {
        super(container, layer);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ImmutableList createAnnotations(ImageViewport viewState)
    {
        ImmutableList.Builder builder = ImmutableList.builder();

        // Annotations for the current slice come first, followed by those from creating or
        // updating the reference line.
        builder.addAll(createAnnotationsForSlice(viewState));
        builder.addAll(collectLayers(viewState));
        return builder.build();
    }

    private ImmutableList collectLayers(ImageViewport viewState)
    {
        ImmutableList.Builder builder = ImmutableList.builder();

        // create the reference line if there is none yet, otherwise update the existing one
        if (!hasReferenceLine())
        {
            // With no reference line yet, one is created and its related annotations are returned.
            ReferenceLine referenceLine = createReferenceLine(viewState);
            builder.addAll(getRelatedAnnotations(referenceLine));
        }
        else
        {
            // An existing reference line is updated in place with a fresh sampler, and contributes
            // nothing to the returned list.
            ReferenceLine referenceLine = findReferenceLine();

            referenceLine.update(getLayer().getViewState(),
                getLayer().getCallback(),
                this, ((PlaneLabelingController) getLayer()).createSampler());
        }
        return builder.build();
    }

    @Override
    public ImmutableList getAnnotations()
    {
        // Queried from the series on every call; nothing is cached in this class.
        return ViewportGeometry.getObjectsOfType(this.getSeries(), SpineLabelAnnotation.class);
    }

    @Override
    public void clearAnnotations()
    {
        for (Iterator iterator = getAnnotations().iterator(); iterator.hasNext();)
        {
            // Each SpineLabelAnnotation on the series is passed to its own handle method, together
            // with the controller's view state, callback and a newly created sampler.
            SpineLabelAnnotation annotation = (SpineLabelAnnotation) iterator.next();
            annotation.handle(
                getLayer().getViewState(),
                ((PlaneLabelingController) getLayer()).getCallback(),
                this,
                ((PlaneLabelingController) getLayer()).createSampler());
        }
    }

    private boolean hasReferenceLine()
    {
        // Runs a full scan of the series' measurements each time.
        return findReferenceLine() != null;
    }

    @Override
    public ImmutableList buildAnnotation(SpineLabel typeId, ImageViewport viewState)
    {
        ImmutableList.Builder builder = ImmutableList.builder();

        if (!hasReferenceLine())
        {
            ReferenceLine referenceLine = createReferenceLine(viewState);
            builder.addAll(ImageViewRegion.regionsOf(referenceLine, getSeries()));
        }

        builder.addAll(getAnnotationsForSlice(viewState));
        // Creates the annotation for typeId from the model, which also registers it with the
        // renderer, and collects its related items.
        builder.addAll(getRelatedAnnotations(createAnnotation(typeId, viewState)));
        builder.addAll(getRelatedAnnotations(findReferenceLine()));

        return builder.build();
    }

    public ImmutableList moveLineTo(SpineLabel newTypeId, SpineLabelAnnotation ann)
    {
        ImmutableList.Builder builder = ImmutableList.builder();
        ReferenceLine referenceLine = findReferenceLine();

        builder.addAll(getRelatedAnnotations(referenceLine));
        builder.addAll(getRelatedAnnotations(ann));

        // The label changes between the two collections, so the list covers the annotation under
        // both the old and the new label.
        ann.setSpineLabelState(newTypeId);

        builder.addAll(getRelatedAnnotations(ann));
        builder.addAll(getRelatedAnnotations(referenceLine));
        return builder.build();
    }

    public ImmutableList repositionEndpoint(SpineLabelAnnotation annotation, SpineLabel typeId)
    {
        ImmutableList.Builder builder = ImmutableList.builder();
        ReferenceLine referenceLine = findReferenceLine();

        builder.addAll(getRelatedAnnotations(referenceLine));

        builder.addAll(getRelatedAnnotations(annotation));
        Coordinate4DMap spineTypeProvider = getSpineTypeProvider();

        // The point and both offset coordinates are all reread from the model for the new typeId.
        annotation.updateOffsets(spineTypeProvider.get(typeId),
            spineTypeProvider.getFirstCoordinate(typeId),
            spineTypeProvider.getSecondCoordinate(typeId));

        builder.addAll(getRelatedAnnotations(referenceLine));
        builder.addAll(getRelatedAnnotations(annotation));

        return builder.build();
    }

    public void setLinesVisible(boolean visible)
    {
        ImmutableList.Builder builder = ImmutableList.builder();

        for (Iterator iterator = getAnnotations().iterator(); iterator.hasNext();)
        {
            SpineLabelAnnotation line = (SpineLabelAnnotation) iterator.next();
            // Passes the visible flag to setAutoHide on each line, and gathers all their regions
            // for a single activateAll call.
            line.setAutoHide(visible);
            builder.addAll(ImageViewRegion.regionsOf(line, getSeries()));
        }
        activateAll(builder.build());
    }

    public ImmutableList attachLine(SpineLabelAnnotation annotation, ImageViewport viewState)
    {
        ImmutableList.Builder builder = ImmutableList.builder();
        ReferenceLine referenceLine = findReferenceLine();

        builder.addAll(getRelatedAnnotations(referenceLine));
        builder.addAll(getRelatedAnnotations(annotation));

        // The renderer's tool toggle sits between the before and after collections of the
        // reference line.
        viewState.getOverlayRenderer().toggleTool(annotation);
        builder.addAll(getAnnotationsForSlice(viewState));

        builder.addAll(getRelatedAnnotations(referenceLine));

        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private ReferenceLine findReferenceLine()
    {
        // Returns the first ReferenceLine among the series' Measurement objects, or null when
        // there is none.
        for (Measurement annotation : (List<Measurement>) ViewportGeometry.getObjectsOfType(getSeries(), Measurement.class))
        {
            if (annotation instanceof ReferenceLine)
            {
                ReferenceLine referenceLine = (ReferenceLine) annotation;

                return referenceLine;
            }
        }

        return null;
    }

    @Override
    public SpineLabelAnnotation createAnnotation(SpineLabel typeId, ImageViewport viewState)
    {
        Coordinate4D seriesPoint = getSpineTypeProvider().get(typeId);
        Coordinate4D offsetFrom =
            getSpineTypeProvider().getFirstCoordinate(typeId);
        Coordinate4D offsetTo =
            getSpineTypeProvider().getSecondCoordinate(typeId);

        // The final argument is true exactly when the layer is not interactive.
        SpineLabelAnnotation annotation =
            new SpineLabelAnnotation(seriesPoint,
                typeId,
                offsetFrom,
                offsetTo,
                getLayer().getViewState(),
                ((PlaneLabelingController) getLayer()).getCallback(),
                this,
                !getLayer().isInteractive());

        viewState.getOverlayRenderer().addTool(annotation);

        return annotation;
    }

    @Override
    public Coordinate4DMap getSpineTypeProvider()
    {
        return ((PlaneLabelingController) getLayer()).getModel();
    }

    private static Coordinate4D computeReferenceLocation(ImageViewport viewState)
    {
        BoundedPlane imagePlane = viewState.getImagePlane();

        // A line through the plane's midpoint, running along the plane's column vector.
        ParametricLine line = new ParametricLine(imagePlane.getMidpoint(),
            imagePlane.getColumnVector());

        double distance = line.computeDisplacement(imagePlane.getCornerPoint(0));
        // The reference point sits at three quarters of corner 0's displacement along the line.
        // For example, a displacement of -200 places it at parameter -150.
        double displacement = distance * .75;

        return line.computeLocation(displacement);
    }

    private ReferenceLine createReferenceLine(ImageViewport viewState)
    {
        ReferenceLine reference = new ReferenceLine(computeReferenceLocation(viewState),
            ((PlaneLabelingController) getLayer()).createSampler());

        // Registered as an overlay tool in the same way as label annotations in createAnnotation.
        viewState.getOverlayRenderer().addTool(reference);
        return reference;
    }

    public void addMeasurementAt(SpineLabel typeId)
    {
        SpineLabelAnnotation line = (SpineLabelAnnotation)
            findAnnotationByType(typeId);

        // Activates only the regions of the annotation already found for typeId; nothing new is
        // created.
        activateAll(ImageViewRegion.regionsOf(line, getSeries()));
    }

    @Override
    public ImmutableList buildUpdatedAnnotation(AbstractOverlay annotation, ImageViewport viewState)
    {
        // The base-class hooks below delegate to the public edit methods, and the overlays they
        // receive must be SpineLabelAnnotation or the cast fails.
        return attachLine((SpineLabelAnnotation) annotation, viewState);
    }

    @Override
    public ImmutableList buildTypeChange(AbstractOverlay annotation, SpineLabel typeId)
    {
        return repositionEndpoint((SpineLabelAnnotation) annotation, typeId);
    }

    @Override
    public ImmutableList buildRetypedAnnotation(SpineLabel newTypeId, AbstractOverlay overlay)
    {
        return moveLineTo(newTypeId, (SpineLabelAnnotation) overlay);
    }
}
