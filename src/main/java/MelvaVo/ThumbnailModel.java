package MelvaVo;

/**
 * The session's part of the thumbnails feature: the thumbnail visibility its viewers share.
 */
public class ThumbnailModel extends HelpController {
    /**
     * Created once and final, so every caller of getThumbnails shares this one object.
     */
    private final ThumbnailVisibility thumbnails = new ThumbnailVisibility();

    public ThumbnailModel(ProtocolRepository context) {
        super(context);
    }

    public ThumbnailVisibility getThumbnails() {
        return thumbnails;
    }
}
