package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.KeyListener;

public class ImageViewHandler {
    private TextAnnotation viewContext;
    private ImageView imageView = null;
    private KeyListener savedState = null;

    public ImageViewHandler(TextAnnotation context) {
        this.viewContext = context;
    }

    /**
     * Keeps the view's own input handler so detach can put it back; meanwhile the keys edit the
     * text annotation.
     */
    public void attach(ImageView imageView) {
        this.imageView = imageView;
        this.savedState = imageView.getInputHandler();
        imageView.setKeyListener(new ImageViewKeyListener(imageView.getInteractor(), viewContext));
    }

    public void detach() {
        // Detach without attach skips the restore, but release is still called with a null view.
        if (imageView != null) {
            imageView.setKeyListener(savedState);
        }
        ImageViewKeyListener.release(imageView, viewContext);
    }
}
