/*
 * The only constructor takes an ImageView as the source, so the cast in getView matches what was
 * passed.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Event about an image view, carrying a flag.
 */
public class ImageViewFlagEvent extends EventObject {
    /**
     * Fixed at construction; isFlag returns it unchanged.
     */
    private final boolean flag;

    public ImageViewFlagEvent(ImageView view, boolean flag) {
        super(view);
        this.flag = flag;
    }

    public ImageView getView() {
        return (ImageView) getSource();
    }

    public boolean isFlag() {
        return this.flag;
    }
}
