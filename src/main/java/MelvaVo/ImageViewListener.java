package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Defines the interface for image view listeners.
 */
public interface ImageViewListener
{
    /**
     * Callback when the image view changes.
     * @param src the view object on which the change occurred.
     */
    void onViewChanged(ImageView src);

    /**
     * Callback when the image frame changes
     * @param src the view object on which the change occurred
     * @param newFrame the image frame
     */
    void onFrameChanged(ImageView src, long newFrame);

}
