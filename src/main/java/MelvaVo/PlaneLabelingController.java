/*
 * Keeps spine labels positioned on planes in a shared coordinate model and decides which labels
 * each image view should draw. Label moves and coordinate edits go into the model through moveTo
 * and EntryListener, and edited labels are then refreshed. updateLabels walks the series views
 * that share this controller's frame of reference and gives every FilterResult in them the view
 * state, the listener, that box's cached PlaneLineLayer and a new renderer. Per-box layers come
 * from createEntry and live in a weak map keyed by FilmBox. attach hooks a SimpleEvent listener
 * that pushes the interactive flag into every cached layer, and detach unhooks it.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A controller for manipulating the global model of plane labels.
 */
public class PlaneLabelingController extends SpineLabelingLayer
{
    private final Coordinate4DMap model;
    private final double spacing;
    private final ViewStateListener listener;
    /**
     * Keyed weakly by FilmBox, so an entry can vanish once its box is no longer referenced
     * elsewhere; the synchronizedMap wrapper synchronizes each single call.
     */
    private final Map cache;
    private final EventListener changeListener;

    public PlaneLabelingController(ToolContext topic, FrameOfReference frameOfReference, SpineLabelingListener callback, Coordinate4DMap model, LabelingOrder order, SpineLabelSet set, double sliceSpacing)
    {
        super(topic, frameOfReference, callback, order, set);
        this.model = model;
        this.spacing = sliceSpacing;
        this.listener = new EntryListener(this);
        this.cache = Collections.synchronizedMap(new WeakHashMap());
        this.changeListener = createChangeListener();
        // Runs after every field is assigned, so anything it triggers already sees the model,
        // listener, cache and change listener.
        initialize();
    }

    @Override
    public ViewStateListener getCallback()
    {
        return listener;
    }

    @Override
    public Coordinate4DMap getModel()
    {
        return model;
    }

    @Override
    public void moveTo(SpineLabel label, Coordinate4D location)
    {
        // Both offsets come from the label and the slice spacing, and the model stores them
        // together with the new location.
        Coordinate4D rotatedOffset = ViewportGeometry.getRotatedOffset(label, spacing);
        Coordinate4D cornerOffset = ViewportGeometry.getCornerOffset(spacing);
        getModel().putCoordinates(label, location, rotatedOffset, cornerOffset);
    }

    /**
     * Walks labels in key order, keeping each one whose stored coordinate is near the image plane
     * within the tolerance and the label's typical radius. Without vertebrae labels the first hit
     * is returned at once, so the result holds at most one label.
     */
    private static ImmutableList findVisibleItems(ImageParameters params, double tolerance, ImageStateBase source, SpineLabelSet set)
    {
        List results = Lists.newArrayList();
        ImmutableList keys = source.getKeys();
        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            SpineLabel label = (SpineLabel)it.next();
            if (ViewportGeometry.isNearImagePlaneWithin(source.get(label), params, tolerance, getRadius(set, label)))
            {
                results.add(label);
                if (!set.usesVertebraeLabels())
                {
                    return ImmutableList.copyOf(results);
                }
            }
        }
        // With vertebrae labels every hit is kept; if there are none, the nearest label on each
        // side of the plane is used. Any result of exactly two labels, from hits or brackets, goes
        // through translatePair with the full key list.
        if (set.usesVertebraeLabels())
        {
            if (results.isEmpty())
            {
                results = findBracketingItems(params.getImagePlane(), source);
            }
            if (results.size() == 2)
            {
                return set.translatePair(ImmutableList.copyOf(results), keys);
            }
        }
        return ImmutableList.copyOf(results);
    }

    public double getSpacing()
    {
        return spacing;
    }

    /**
     * Returns null when createEntry has not run for this box or its weakly held entry has gone;
     * that null is passed on to handle in updateLabels.
     */
    private PlaneLineLayer getCachedEntry(FilmBox box)
    {
        return (PlaneLineLayer)cache.get(box);
    }

    /**
     * Each render reads the live model and label set; copy() pairs getModel().copy() with the
     * current label set in a fixed renderer.
     */
    public ImageLayerRenderer createSampler()
    {
        return new ImageLayerRenderer()
        {
            @Override
            public List renderOverlays(ImageParameters parameters, double milliradius)
            {
                return PlaneLabelingController.collectItems(parameters, milliradius, getModel(), orderOf(PlaneLabelingController.this));
            }

            @Override
            public ImageLayerRenderer copy()
            {
                return createSamplerFor(PlaneLabelingController.this, getModel().copy(), orderOfOwner(PlaneLabelingController.this));
            }
        };
    }

    /**
     * Bound to one history and label set, so copy() hands back this same instance.
     */
    private ImageLayerRenderer createFilteredSampler(final ImageStateBase history, final SpineLabelSet labelSet)
    {
        return new ImageLayerRenderer()
        {
            @Override
            public ImmutableList renderOverlays(ImageParameters parameters, double milliradius)
            {
                return PlaneLabelingController.collectItems(parameters, milliradius, history, labelSet);
            }

            @Override
            public ImageLayerRenderer copy()
            {
                return this;
            }
        };
    }

    private static double getRadius(SpineLabelSet labelSet, SpineLabel label)
    {
        return label.getTypicalRadius();
    }

    /**
     * Returns the nearest label on each side of the plane, or nothing if either side has none.
     */
    private static ImmutableList findBracketingItems(BoundedPlane plane, ImageStateBase source)
    {
        ImmutableList.Builder builder = ImmutableList.builder();
        // Start at the most negative and most positive finite doubles, so the first label found on
        // each side always replaces them.
        double min = -1.7976931348623157E308D;
        double max = 1.7976931348623157E308D;
        SpineLabel minLabel = null; SpineLabel maxLabel = null;
        for (Iterator it = source.getKeys().iterator(); it.hasNext();)
        {
            SpineLabel label = (SpineLabel)it.next();
            double dp = signedDistance(source.get(label), plane);
            // Strict comparisons leave a label exactly on the plane out of both sides, and on ties
            // the first label seen is kept. Example: distances -4, -1, 0, 2, 6 give -1 below and 2
            // above.
            if ((dp > min) && (dp < 0.0D))
            {
                min = dp;
                minLabel = label;
            }
            if ((dp < max) && (dp > 0.0D))
            {
                max = dp;
                maxLabel = label;
            }
        }
        if ((minLabel != null) && (maxLabel != null))
        {
            builder.add(minLabel);
            builder.add(maxLabel);
        }
        return builder.build();
    }

    private static double signedDistance(Coordinate4D coordinate, BoundedPlane plane)
    {
        // Dot product of the offset with the plane normal: the sign tells the side, and the size
        // is the distance scaled by the normal's length.
        Coordinate4D vector = coordinate.minus(plane.getOrigin());
        return vector.spatialDotProduct(plane.getNormal());
    }

    @Override
    public PlaneLineLayer createEntry(FilmBox box)
    {
        PlaneLineLayer result = new PlaneLineLayer(box, this);
        // Registering here is what lets getCachedEntry and setInteractive find the layer; a second
        // call for the same box replaces the earlier entry.
        cache.put(box, result);
        return result;
    }

    @Override
    public void updateLabels()
    {
        List boxes = getContext().getImageLayout().getSeriesViews();
        for (Iterator it = boxes.iterator(); it.hasNext();)
        {
            FilmBox box = (FilmBox)it.next();
            // Identity comparison: only views whose frame-of-reference object is this same
            // instance are updated.
            if (getReference() != ViewportGeometry.getFrameOfReference(box))
            {
                continue;
            }
            Collection destinations = ViewportGeometry.getObjectsOfType(box, FilterResult.class);
            for (Iterator it2 = destinations.iterator(); it2.hasNext();)
            {
                FilterResult dest = (FilterResult)it2.next();
                // A fresh renderer is built for each destination, and it reads the live model.
                dest.handle(getViewState(), listener, getCachedEntry(box), createSampler());
            }
        }
    }

    @Override
    public Map getRendererMap()
    {
        return cache;
    }

    @Override
    public void attach()
    {
        // The same changeListener instance is later passed to removeEventListener, so detach
        // undoes exactly this registration.
        getContext().addEventListener(SimpleEvent.class, changeListener);
        super.attach();
    }

    @Override
    public void detach()
    {
        getContext().removeEventListener(SimpleEvent.class, changeListener);
        super.detach();
    }

    private EventListener createChangeListener()
    {
        return new EventListener()
        {
            @Override
            public void eventReceived(EventObject event)
            {
                // Any SimpleEvent re-reads isInteractive and pushes it through the listener, which
                // shows or hides lines in every cached layer.
                getCallback().setInteractive(isInteractive());
            }
        };
    }

    /**
     * Routes coordinate edits from views into the owning controller's model and refreshes the
     * edited label, and toggles line visibility on every cached layer.
     */
    private static class EntryListener extends BaseEntryListener implements ViewStateListener
    {
        public EntryListener(PlaneLabelingController parent)
        {
            super(parent);
        }

        @Override
        public void onCoordinateSelected(SpineLabel key, Coordinate4D value)
        {
            ((PlaneLabelingController)getOwner()).getModel().setFirstCoordinate(key, value);
            refreshLabel(key);
        }

        @Override
        public void onSecondCoordinateChanged(SpineLabel key, Coordinate4D value)
        {
            ((PlaneLabelingController)getOwner()).getModel().setSecondCoordinate(key, value);
            refreshLabel(key);
        }

        @Override
        public void setInteractive(boolean flag)
        {
            // Covers only boxes that still have a cached layer.
            for (Iterator it = PlaneLabelingController.cacheOf((PlaneLabelingController)getOwner()).values().iterator(); it.hasNext();)
            {
                PlaneLineLayer obj = (PlaneLineLayer)it.next();
                obj.setLinesVisible(flag);
            }
        }
    }

    /**
     * orderOf and orderOfOwner both return the controller's label set; these static helpers let
     * the anonymous renderers and the nested listener reach private members.
     */
    public static SpineLabelSet orderOf(PlaneLabelingController controller)
    {
        return controller.getLabelSet();
    }

    public static ImmutableList collectItems(ImageParameters parameters, double milliradius, ImageStateBase history, SpineLabelSet labelSet)
    {
        return PlaneLabelingController.findVisibleItems(parameters, milliradius, history, labelSet);
    }

    public static SpineLabelSet orderOfOwner(PlaneLabelingController controller)
    {
        return controller.getLabelSet();
    }

    public static ImageLayerRenderer createSamplerFor(PlaneLabelingController controller, ImageStateBase history, SpineLabelSet set)
    {
        return controller.createFilteredSampler(history, set);
    }

    public static Map cacheOf(PlaneLabelingController controller)
    {
        return controller.cache;
    }
}
