package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Base class for handlers that act on an image view.
 */
public abstract class LinkedViewHandler {
    /**
     * Fixed at construction, so every applyTo call of this handler refers to the same image view.
     */
    private final ImageView imageView;

    public LinkedViewHandler(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * The image view is fixed at construction; subclasses apply their action to the given film
     * box.
     */
    public abstract void applyTo( FilmBox filmBox, boolean insideBounds );

    public ImageView getImageView() {
        return imageView;
    }
}
