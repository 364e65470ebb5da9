package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public class ImageViewHandler {
    private ViewContext viewContext;
    private ImageView imageView = null;
    private InputHandler savedState = null;

    public ImageViewHandler(ViewContext context) {
        this.viewContext = context;
    }

    /**
     * Keeps the view's own input handler so detach can put it back.
     */
    public void attach(ImageView imageView) {
        this.imageView = imageView;
        this.savedState = imageView.getInputHandler();
        imageView.setInputHandler(new ContextInputHandler(imageView.getRenderContext().getDisplayArea(), viewContext));
    }

    public void detach() {
        // Detach without attach skips the restore, but release is still called with a null view.
        if (imageView != null) {
            imageView.setInputHandler(savedState);
        }
        ContextInputHandler.release(imageView, viewContext);
    }
}
