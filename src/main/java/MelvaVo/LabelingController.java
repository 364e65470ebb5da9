/*
 * Owns the spine-labeling layer for one frame of reference and swaps it between two
 * implementations according to the position mode. Construction takes the mode from the first
 * initial source, or from display settings when there are none. It then builds the matching model
 * from the sources and creates the layer, and only after that derives the label style from the
 * layer's model. Order and style setters store the value and forward it to the current layer,
 * while setPositionMode saves the mode name and rebuilds the layer from a converted model. One
 * panel is created lazily for sagittal views that share the frame of reference.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;
import Viewer.Imaging.Annotation.SpineLabeling.LabelingPositionMode;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.FrameOfReference;

import java.awt.Cursor;

public class LabelingController {

    private final ToolContext context;
    private final FrameOfReference frameOfReference;
    private final double distance;
    private final SpineLabelingListener listener;
    /**
     * Replaced on each mode switch; every delegating method acts on whichever layer is current at
     * call time.
     */
    private SpineLabelingLayer strategy;
    /**
     * Null until a matching view asks for it, and reset to null when a non-matching one does, so
     * the listener checks it first.
     */
    private LabelingPanel overlay;
    private SpineLabelSet labelingStyle = SpineLabelSet.VERTEBRAE;
    private LabelingOrder labelingOrder = LabelingOrder.AUTO;

    private LabelingPositionMode positionMode;

    public LabelingController(ToolContext context,
                              FrameOfReference frameOfReference,
                              double distance) {
        this(context, frameOfReference, ImmutableList.<SpineLabelingSource>of(), distance);
    }

    public LabelingController(ToolContext context,
                              FrameOfReference frameOfReference,
                              ImmutableList<SpineLabelingSource> initialLabeling,
                              double distance) {
        this.context = context;
        this.frameOfReference = frameOfReference;
        this.distance = distance;
        // Created before initialize because both layer factories pass this listener into the new
        // layer.
        listener = createListener();
        initialize(initialLabeling);
    }

    private SpineLabelingListener createListener() {
        return new SpineLabelingListener() {
            @Override
            public void onOrderChanged(LabelingOrder order) {
                // Stores the order without forwarding it to the layer, unlike setLabelingOrder,
                // then lets an open panel reread this controller.
                labelingOrder = order;
                notifyOverlayChanged();
            }

            @Override
            public void onLabelingReset() {
                if (overlay != null) {
                    overlay.disableOrderCombo();
                }
            }
        };
    }

    private void initialize(ImmutableList<SpineLabelingSource> initialLabeling) {
        positionMode = resolvePositionMode(initialLabeling);
        strategy = createStrategy(initialLabeling, positionMode);
        // Style is resolved after the layer exists because it reads the layer's model. The layer
        // was built with the field's VERTEBRAE default, so the resolved style is pushed in
        // afterwards.
        labelingStyle = resolveStyle(strategy);
        strategy.setLabelingStyle(labelingStyle);
    }

    private LabelingPositionMode resolvePositionMode(ImmutableList<SpineLabelingSource> initialLabeling) {
        // With no initial labels, the mode comes from the name stored in display settings.
        if (initialLabeling.isEmpty()) {
            DisplaySettings settings = getPreferences();
            return LabelingPositionMode.getLabelingPositionMode(settings.getPositionModeName());
        }
        // Only the first source decides the mode; the model builders then cast the whole list to
        // that mode's record type.
        SpineLabelingSource first = initialLabeling.get(0);
        return first.getLabelingPositionMode();
    }

    private SpineLabelingLayer createStrategy(ImmutableList<SpineLabelingSource> initialLabeling, LabelingPositionMode mode) {
        switch (mode) {
            case LABEL_AND_MARKER:
                Coordinate4DMap classic = buildLabelMarkerModel(initialLabeling);
                return createLabelMarkerStrategy(classic);
            case LABEL_ONLY:
                ImageOverlay overlay = buildLabelOnlyModel(initialLabeling);
                return createLabelOnlyStrategy(overlay);
            default:
                throw new IllegalStateException();
        }
    }

    private SpineLabelSet resolveStyle(SpineLabelingLayer strategy) {
        ImageStateBase model = strategy.getModel();
        // Example: if the model's last label is in VERTEBRAE, the style is VERTEBRAE, and any
        // other last label gives INTER_VERTEBRAE. An empty model falls back to the type name in
        // display settings.
        if (model.size() > 0) {
            SpineLabel labeling = model.getLast();
            return SpineLabelSet.VERTEBRAE.contains(labeling) ? SpineLabelSet.VERTEBRAE :
                    SpineLabelSet.INTER_VERTEBRAE;
        }
        return SpineLabelSet.typeForName(getPreferences().getLabelTypeName());
    }

    private DisplaySettings getPreferences() {
        return context.getContext().getDisplaySettings();
    }

    private void notifyOverlayChanged() {
        if (overlay != null) {
            overlay.setModel(this);
        }
    }

    public SpineLabelingLayer getStrategy() {
        return strategy;
    }

    public FrameOfReference getFrameOfReference() {
        return frameOfReference;
    }

    public void refresh() {
        strategy.detach();
    }

    public void dispatch(FilmBox box) {
        strategy.dispatch(box);
    }

    public void stop() {
        strategy.stop();
    }

    /**
     * The copy gets no initial labels, so its mode and style come from display settings, its order
     * restarts at AUTO, and placed labels are not carried over.
     */
    public LabelingController duplicate() {
        return new LabelingController(context, frameOfReference, distance);
    }

    public LabelingOrder getLabelingOrder() {
        return labelingOrder;
    }

    public void setLabelingOrder(LabelingOrder labelingOrder) {
        this.labelingOrder = labelingOrder;
        strategy.setLabelingOrder(this.labelingOrder);
    }

    public SpineLabelSet getLabelingStyle() {
        return labelingStyle;
    }

    public void setLabelingStyle(SpineLabelSet labelingStyle) {
        this.labelingStyle = labelingStyle;
        strategy.setLabelingStyle(this.labelingStyle);
    }

    public LabelingPositionMode getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(LabelingPositionMode positionMode) {
        // Repeating the current mode returns early, leaving preferences and layer untouched.
        if (positionMode == this.positionMode) {
            return;
        }
        this.positionMode = positionMode;
        // Saved before the switch, so controllers built later without initial labels start in this
        // mode.
        getPreferences().setPositionModeName(positionMode.getName());
        switchStrategy(positionMode);
    }

    public boolean isActive() {
        return strategy.isActive();
    }

    public void setActive(boolean active) {
        strategy.setActive(active);
    }

    /**
     * Each case converts the current model before detaching the old layer, and the new layer takes
     * the current order and style. The casts rely on the old layer holding the other mode's model
     * type.
     */
    private void switchStrategy(LabelingPositionMode mode) {
        switch (mode) {
            case LABEL_AND_MARKER:
                Coordinate4DMap model = ViewStateConverter.toSnapshot((ImageOverlay) strategy.getModel(), distance);
                strategy.detach();
                strategy = createLabelMarkerStrategy(model);
                break;
            case LABEL_ONLY:
                ImageOverlay profesional = ViewStateConverter.fromSnapshot((Coordinate4DMap) strategy.getModel());
                strategy.detach();
                strategy = createLabelOnlyStrategy(profesional);
                break;
        }
    }

    private SpineLabelingLayer createLabelOnlyStrategy(ImageOverlay model) {
        return new SpineLabelingModel(context, frameOfReference, listener, model, labelingOrder, labelingStyle);
    }

    private ImageOverlay buildLabelOnlyModel(ImmutableList<SpineLabelingSource> annotations) {
        ImageOverlay model = new ImageOverlay();
        if (annotations.isEmpty()) {
            return model;
        }
        // Every source is treated as a LabelRecord, and its label state is placed at its position.
        ImmutableList<LabelRecord> labels = ViewportGeometry.castAll(annotations, LabelRecord.class);
        for (LabelRecord labelRecord : labels) {
            model.renderAt(labelRecord.getSpineLabelState(), labelRecord.getPosition());
        }
        return model;
    }

    private SpineLabelingLayer createLabelMarkerStrategy(Coordinate4DMap model) {
        return new PlaneLabelingController(context, frameOfReference, listener, model, labelingOrder, labelingStyle,
                distance);
    }

    private Coordinate4DMap buildLabelMarkerModel(ImmutableList<SpineLabelingSource> annotations) {
        Coordinate4DMap model = new Coordinate4DMap();
        if (annotations.isEmpty()) {
            return model;
        }
        ImmutableList<SpineLabelAnnotation> spineLabels = ViewportGeometry.castAll(annotations, SpineLabelAnnotation.class);
        for (SpineLabelAnnotation spineLabelAnnotation : spineLabels) {
            // Each annotation's label name is looked up in SpineLabelSet and stored with its
            // position and both offsets.
            model.putCoordinates(SpineLabelSet.findLabel(spineLabelAnnotation.getLabel()), spineLabelAnnotation.getPosition(),
                    spineLabelAnnotation.getSagittalOffset(), spineLabelAnnotation.getDefaultOffset());
        }
        return model;
    }

    public LabelingPanel getOrCreateOverlay(ImageView view) {
        // A non-matching view clears the cached panel and gets null; a matching one reuses the
        // panel or creates it once.
        if (!matchesView(view)) {
            overlay = null;
        } else if (overlay == null) {
            overlay = new LabelingPanel(this);
        }
        return overlay;
    }

    private boolean matchesView(ImageView view) {
        ImageViewport context = view.getRenderContext();
        boolean isSagittal = SliceGeometryHandler.isSagittal(context.getImageParameters().getNormalVector());
        // Frame of reference is compared by identity, and the view's normal vector must also be
        // sagittal.
        return context.getImageParameters().getFrameOfReference() == getFrameOfReference() && isSagittal;
    }

    public Cursor getCursor() {
        // LABEL_ONLY mode gets its own cursor; every other mode uses the general labeling cursor.
        return positionMode == LabelingPositionMode.LABEL_ONLY ? UiResources.SPINE_LABEL_ONLY_CURSOR : UiResources
                .SPINE_LABELING_CURSOR;
    }

}
