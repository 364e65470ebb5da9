package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Event whose source is an image view
 */
public class ImageViewStackedEvent extends EventObject {
	/**
	 * the concrete constructor
	 * @param view The source image view for the event
	 */
	public ImageViewStackedEvent(final ImageView view) {
		// A null view makes EventObject throw IllegalArgumentException, so getImageView never
		// returns null.
		super(view);
	}

	/**
	 * Accessor for the view
	 * @return The view in which the event occurred
	 */
	public ImageView getImageView() {
		// This cast always holds because the constructor only accepts an ImageView as the source.
		return (ImageView) getSource();
	}
}
