package MelvaVo;

/**
 * Key image state of a film box, kept through the viewer's key image model (the composer of its
 * KeyImageToolbarExtension).
 */
public class KeyImageManager {

    /** Whether the film box's current image is flagged as a key image. */
    public static boolean isKeyImage(FilmBox filmBox) {
        ImageViewport viewport = filmBox.getCurrentView().getRenderContext();
        // Without a valid image no flags are read, so an empty view is never a key image.
        return viewport.hasValidImage()
            && filmBox.getSeries().getImageData(viewport.getPrimaryImageId()).getFlags().isFlag(ImageCategory.KEY_IMAGE);
    }

    /** Adds the film box's current view to the key images of its viewer; nothing without a key image model. */
    public static void addKeyImage(FilmBox filmBox) {
        KeyImageComposer composer = findComposer(filmBox.getContext());
        if (composer != null) {
            composer.getKeyImageModel().addKeyImageFromView(filmBox.getCurrentView());
        }
    }

    /** Brings the viewer's key images up to date with the current display state. */
    public static void refresh(ToolContext viewer) {
        KeyImageComposer composer = findComposer(viewer);
        // Nothing happens while the composer has no image selection.
        if (composer != null && composer.getImageSelection() != null) {
            KeyImageUtil.refreshKeyImages(composer.getImageSelection());
        }
    }

    /**
     * Null when the viewer has no KeyImageToolbarExtension; callers then do nothing.
     */
    private static KeyImageComposer findComposer(ToolContext viewer) {
        KeyImageToolbarExtension extension = (KeyImageToolbarExtension) viewer.findComponentOfType(KeyImageToolbarExtension.class);
        return extension == null ? null : extension.getKeyImageModel().getSource();
    }
}
