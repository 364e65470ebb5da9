package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the spine labeling layers of one frame of reference. It keeps the labeling order and
 * label set, puts one annotation controller on each film box showing that frame of reference,
 * and places the next label where the user clicks. Subclasses keep the label positions and their
 * controllers.
 */
public abstract class SpineLabelingLayer
{
    private final ToolContext context;
    private final FrameOfReference reference;
    private final SpineLabelingListener listener;
    private LabelingOrder order;
    private SpineLabelSet labelSet;
    private boolean active = true;

    public SpineLabelingLayer(ToolContext context, FrameOfReference reference, SpineLabelingListener listener,
            LabelingOrder order, SpineLabelSet labelSet)
    {
        this.context = context;
        this.reference = reference;
        this.listener = listener;
        this.order = order;
        this.labelSet = labelSet;
    }

    /**
     * The label positions.
     */
    public abstract ImageStateBase getModel();

    /**
     * Told when a label is removed or moved on an image.
     */
    public abstract CoordinateListener getCallback();

    public abstract void moveTo(SpineLabel label, Coordinate4D location);

    /**
     * Creates the controller of a film box and keeps it in the renderer map.
     */
    public abstract SpineAnnotationController createEntry(FilmBox box);

    /**
     * The controllers by film box.
     */
    public abstract Map getRendererMap();

    /**
     * Redraws the labels on every film box of this frame of reference.
     */
    public abstract void updateLabels();

    /**
     * Called by subclasses at the end of their constructor, once their own state is set.
     */
    protected void initialize()
    {
        attach();
    }

    public void attach()
    {
        for (Iterator it = context.getImageLayout().getSeriesViews().iterator(); it.hasNext();)
        {
            dispatch((FilmBox) it.next());
        }
        updateLabels();
    }

    /**
     * Takes the labels off every film box and forgets their controllers.
     */
    public void detach()
    {
        for (Iterator it = new ArrayList(getRendererMap().values()).iterator(); it.hasNext();)
        {
            ((SpineAnnotationController) it.next()).clearAnnotations();
        }
        getRendererMap().clear();
    }

    /**
     * Gives a film box its controller when it shows this frame of reference and has none yet.
     */
    public void dispatch(FilmBox box)
    {
        if (ViewportGeometry.getFrameOfReference(box) != reference || getRendererMap().containsKey(box))
        {
            return;
        }
        createEntry(box).refreshAnnotations();
    }

    /**
     * Ends labeling: the labels leave the film boxes and the listener hears of the reset.
     */
    public void stop()
    {
        detach();
        listener.onLabelingReset();
    }

    public ToolContext getContext()
    {
        return context;
    }

    public FrameOfReference getReference()
    {
        return reference;
    }

    public LabelingOrder getOrder()
    {
        return order;
    }

    public SpineLabelSet getLabelSet()
    {
        return labelSet;
    }

    public void setLabelingOrder(LabelingOrder order)
    {
        this.order = order;
        listener.onOrderChanged(order);
    }

    public void setLabelingStyle(SpineLabelSet labelSet)
    {
        this.labelSet = labelSet;
        updateLabels();
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Labels can be moved and relabeled only while the layer is active.
     */
    public boolean isInteractive()
    {
        return active;
    }

    public void refreshLayer()
    {
        updateLabels();
    }

    /**
     * Places the label that follows the last one placed, in the labeling order, at the location.
     */
    public void moveTo(Coordinate4D location)
    {
        SpineLabel next = labelSet.nextLabel(getModel().getLast(), order);
        moveTo(next, location);
        updateLabels();
    }

    /**
     * What a click on a label does: offer the other labels in its place.
     */
    public PointHandler getViewState()
    {
        return isInteractive() ? new ComboBoxPopupAction(this) : PointHandler.NONE;
    }

    /**
     * The labels that can replace the given one: those of the same usage in the current set.
     */
    public ImmutableList getLabelOptions(SpineLabel label)
    {
        return labelSet.getLabelsForUsage(label.getLabelUsage());
    }

    public void onLabelChanged(SpineLabel newLabel, SpineLabel oldLabel)
    {
        getModel().replace(newLabel, oldLabel);
        updateLabels();
    }

    public static LabelingOrder labelingOrderOf(SpineLabelingLayer layer)
    {
        return layer.order;
    }

    /**
     * Keeps the layer's positions in step with the labels the user removes or moves on an image.
     */
    public static class BaseEntryListener implements CoordinateListener
    {
        private final SpineLabelingLayer owner;

        public BaseEntryListener(SpineLabelingLayer owner)
        {
            this.owner = owner;
        }

        public SpineLabelingLayer getOwner()
        {
            return owner;
        }

        public void refreshLabel(SpineLabel label)
        {
            owner.updateLabels();
        }

        @Override
        public void onCoordinate(SpineLabel label)
        {
            owner.getModel().remove(label);
            refreshLabel(label);
        }

        @Override
        public void onCoordinateChanged(SpineLabel label, Coordinate4D location)
        {
            owner.moveTo(label, location);
            refreshLabel(label);
        }
    }
}
