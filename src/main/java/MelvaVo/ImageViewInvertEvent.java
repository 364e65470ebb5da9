/*
 * Event with an ImageView source and a userInitiated flag, both fixed when it is constructed.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class ImageViewInvertEvent extends EventObject {

    private final boolean userInitiated;
  
    public ImageViewInvertEvent(ImageView source, boolean userInitiated) {
        super(source);
        this.userInitiated = userInitiated;
    }

    /**
     * Narrows EventObject's return type so callers need no cast; the constructor accepts only an
     * ImageView.
     */
    @Override
    public ImageView getSource() {
        return (ImageView) super.getSource();
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }
}
