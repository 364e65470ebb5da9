/*
 * A spine labeling layer that owns a label history model, a map from film boxes to their
 * renderers, and a coordinate listener that keeps the two in step. createEntry adds a renderer per
 * film box, and the map holds the boxes only weakly. On a removal, the listener drops the label
 * from the history, refreshes the renderers and may switch to automatic order. On a coordinate
 * change, it updates the history and removes the label's annotation from every renderer.
 * updateLabels pushes the view state to label records in film boxes sharing this layer's frame of
 * reference.
 */
package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SpineLabelingModel extends SpineLabelingLayer
{
    private final CoordinateListener listener;
    private final Map rendererMap;

    private final ImageOverlay labelingModel;

    public SpineLabelingModel(ToolContext context,
            FrameOfReference reference,
            SpineLabelingListener listener,
            final ImageOverlay labelingModel,
            LabelingOrder order,
            final SpineLabelSet labelSet)
    {
        super(context, reference, listener, order, labelSet);

        this.labelingModel = labelingModel;
        // getHistory here is the layer's getModel, the same labelingModel object, and
        // getAnnotationControllers is the renderer map's values.
        this.listener = new CoordinateListener() {;

        private final SpineLabelingLayer layer;
        {
            layer = SpineLabelingModel.this;
        }

        private void refreshControllers(SpineLabel spineLabel) {
            for (SpineAnnotationController controller : (Collection<SpineAnnotationController>) getAnnotationControllers()) {
                controller.refreshAnnotation(spineLabel);
            }
        }

        public void removeFromControllers(SpineLabel spineLabel) {
            for (SpineAnnotationController controller : (Collection<SpineAnnotationController>) getAnnotationControllers()) {
                controller.removeAnnotation(spineLabel);
            }
        }

        public Collection getAnnotationControllers() {
            return layer.getRendererMap().values();
        }

        private ImageStateBase getHistory() {
            return layer.getModel();
        }

        public SpineLabelingLayer getLayer() {
            return layer;
        }

        private void updateLabelingOrder() {
            // Acts only when at most one label remains or the order is already automatic; with two
            // labels in manual order nothing changes. Otherwise it forces automatic order and
            // replays the last label's coordinate, unless that label is NULL_LABEL. getCallback
            // returns this same listener, so the replay runs onCoordinateChanged below, and then
            // the layer is refreshed.
            if (getHistory().size() <= 1 || SpineLabelingLayer.labelingOrderOf(layer) == LabelingOrder.AUTO) {
                layer.setLabelingOrder(LabelingOrder.AUTO);

                SpineLabel last = getHistory().getLast();
                if (last == labelSet.NULL_LABEL) {
                    // Do nothing.
                } else {
                    Coordinate4D value = getHistory().get(last);
                    layer.getCallback().onCoordinateChanged(last, value);
                }
                layer.refreshLayer();
            }
        }

        @Override
        public void onCoordinate(SpineLabel spineLabel) {
            boolean removed = getHistory().remove(spineLabel);
            // Renderers are refreshed only if the label was actually in the history, but the order
            // check runs in both cases.
            if (removed) {
                refreshControllers(spineLabel);
            }
            updateLabelingOrder();
        }

        @Override
        public void onCoordinateChanged(SpineLabel spineLabel, Coordinate4D value) {
            // The history is updated only if the label is present, while its annotation is removed
            // from every renderer regardless.
            getHistory().updateIfPresent(spineLabel, value);
            removeFromControllers(spineLabel);
        }};

        // Weak keys let a film box and its renderer drop out once nothing else references the box;
        // the wrapper synchronizes each map call.
        rendererMap = Collections.synchronizedMap(new WeakHashMap());

        // initialize runs only after listener and rendererMap are assigned, so getCallback and
        // getRendererMap return them set if it calls either.
        initialize();
    }

    @Override
    public CoordinateListener getCallback()
    {
        return listener;
    }

    @Override
    public Map getRendererMap()
    {
        return rendererMap;
    }

    @Override
    public ImageOverlay getModel()
    {
        return labelingModel;
    }

    @Override
    public void moveTo(SpineLabel label, Coordinate4D coordinate) {
        getModel().renderAt(label, coordinate);
    }

    @Override
    public CoordinateHandleTool createEntry(FilmBox box)
    {
        CoordinateHandleTool renderer = new CoordinateHandleTool(box, this);
        // A second call for the same film box replaces the earlier renderer in the map.
        rendererMap.put(box, renderer);

        return renderer;
    }

    @Override
    public void updateLabels() {
        for (FilmBox filmBox : (List<FilmBox>) getContext().getImageLayout().getSeriesViews()) {            
			// The double negative keeps only film boxes whose frame of reference is the same
			// object as this layer's, compared with != rather than equals.
			if (!(getReference() != ViewportGeometry.getFrameOfReference(filmBox))) {
                for (Iterator iterator = ViewportGeometry.getObjectsOfType(filmBox, LabelRecord.class).iterator(); iterator.hasNext(); ) {
                    LabelRecord labelRecord = (LabelRecord) iterator.next();
                    labelRecord.update(getViewState(), listener);
                }
            }
        }
    }
}
