/*
 * Accepts only markup-tool selection events. For each image view it supplies a handler that
 * ignores events and whose component is the overlay from that view's labeling controller, fetched
 * on every getComponent call.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

import javax.swing.JComponent;

public class OverlayFactoryImpl implements ImageViewEventFilter
{
    public ComponentEventHandler transformImageView(final ImageView imageView, ComponentEventHandler eventHandler)
    {
        final LabelingController labeling = SliceGeometryHandler.getViewFrame(imageView);
        return new ComponentEventHandler()
        {
        	public JComponent getComponent()
        	{
                return labeling.getOrCreateOverlay(imageView);
        	}

            public void handleEvent(EventObject event)
            {
            }
        };
    }

    public boolean accepts(EventObject event)
    {
        return event instanceof MarkupToolSelectionEvent;
    }
}
