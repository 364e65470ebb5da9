/*
 * Tracks the image views of a FilmBox for a layout. computeIndex moves a target position to a view
 * that has a valid image. getLayoutItems collects the visible image ids of the views that the
 * given layout controls. next registers a RangeListener for link-mode, 3D-cursor and stacking
 * events on the viewing area's context when autoRegister is set, and previous removes it. At most
 * one listener is held at a time.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.List;

public class ImageRangeSelector implements LayoutController {

    private final FilmBox view;
    private EventListener listener;
    private boolean autoRegister;
    
    public ImageRangeSelector(FilmBox view, boolean autoRegister) {
        this.view = view;
        this.autoRegister = autoRegister;
    }
    
    @Override
    public int computeIndex(int start, int target) {

        // A negative target clamps to 0 without the views being checked.
        if (target < 0) {
            return 0;
        }

        // search backwards for a ready view first, then forwards
        int newIndex = target;

        // First walk down from the target to the nearest view with a valid image, stopping at
        // index 0 even if that view has none.
        for (; newIndex > 0 && !view.getView(newIndex).getRenderContext().hasValidImage(); newIndex--) {
            // decrement 
        }

        // Then walk up. This moves only when the downward walk stopped at 0 on a view without a
        // valid image. For example, with a valid image only at index 3 and a target of 2, the
        // first loop goes 2, 1, 0 and this loop goes 0, 1, 2, 3.
        for (; newIndex < view.getComponentCount() && !view.getView(newIndex).getRenderContext().hasValidImage(); newIndex++) {
            // increment 
        }

        // The result counts from start, plus one, and is never below 0. With a found index of 3, a
        // start of 2 gives 2 and a start of 5 gives max(0, -1) = 0.
        return Math.max(0, newIndex - start + 1);
    }

    @Override
    public void reset() {
        view.setInteractive(false);
    }
    
    @Override
    public List getLayoutItems(ImageSeriesController layout) {
        
        final int count = view.getViewCount();
        final List list = new ArrayList(count);
        
        for(int i = 0; i < count; i++) {
            final ImageView imageView = view.getView(i);
            final ImageId id = imageView.getVisibleImageId();
            
            if(id != null) {

                // view does belong to layout
                if(view.getControllerFor(imageView) == layout) {
                    list.add(id);
                }
            }
        }
        
        return list;
    }
    
    @Override
    public void previous() {        
        unregisterListeners();
    }

    private void unregisterListeners()
    {
        final ViewingArea series = view.getViewingArea();
        // Nothing happens when there is no viewing area or no listener, so calling this repeatedly
        // does no harm.
        if (series != null && listener != null)
        {
        	series.getContext().removeEventListener(ViewLinkModeChangeEvent.class, listener);
            series.getContext().removeEventListener(Cursor3DMoveEvent.class, listener);
            series.getContext().removeEventListener(ImageViewStackedEvent.class, listener);
            
            listener = null;
        }
    }

    @Override
    public void next() {
    	if (autoRegister){
    		registerListeners();
    	}
    }

    public void registerListeners() {
        // Removing any earlier listener first means repeated calls leave exactly one RangeListener
        // attached.
        unregisterListeners();
        
        listener = new RangeListener(view);
        final ViewingArea series = view.getViewingArea();
        series.getContext().addEventListener(ViewLinkModeChangeEvent.class, listener);
        series.getContext().addEventListener(Cursor3DMoveEvent.class, listener);
        series.getContext().addEventListener(ImageViewStackedEvent.class, listener);
    }
}
