/*
 * Decides which events it takes and wraps an event handler for an image view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public interface ImageViewEventFilter {
   ComponentEventHandler transformImageView(ImageView view, ComponentEventHandler handler);

   boolean accepts(EventObject event);
}
