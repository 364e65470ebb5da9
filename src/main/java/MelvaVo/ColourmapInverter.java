package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Brings a linked film box's current image to the inversion state of the image that was
 * inverted.
 */
public class ColourmapInverter extends LinkedViewHandler {
    private final boolean inverted;

    public ColourmapInverter(ImageView view, boolean inverted) {
        super(view);
        this.inverted = inverted;
    }

    /**
     * Inverts the film box's current image only where its state differs, so the source image and
     * images already in that state stay as they are.
     */
    @Override
    public void applyTo(FilmBox filmBox, boolean insideBounds) {
        ImageView view = filmBox.getCurrentView();
        // The state check keeps the change to views that differ, and refreshAll runs only after a
        // real change.
        if (!view.getRenderContext().hasValidImage() || view.isInvertedColormap() == inverted) {
            return;
        }
        view.getRenderContext().getWritableDisplayParameters().getColourmapParameters().invert();
        filmBox.refreshAll();
    }
}
