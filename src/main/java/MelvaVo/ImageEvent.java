package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * An update event for an image.
 *
 */
public final class ImageEvent {

    /**
     * The image that was changed
     */
    private final ImageId imageId;

    /**
     * What action happened
     */
    private final ImageUpdateReason action;

    /**
     * What was the cause of this event
     */
    private final CacheStatus reason;

    /**
     * Creates an event without an image.
     */
    public ImageEvent() {
        // Creates an event with a null image id.
        this(null);
    }

    public ImageEvent(ImageId imageId) {
        // Both the action and the reason default to UNKNOWN.
        this(imageId, ImageUpdateReason.UNKNOWN);
    }

    /**
     * Events without a {@link CacheStatus} code should be marked as UNKNOWN reason
     */
    public ImageEvent(ImageId imageId, ImageUpdateReason action) {
        this.imageId = imageId;
        this.action = action;
        this.reason = CacheStatus.UNKNOWN;
    }

    public ImageEvent(ImageId imageId, ImageUpdateReason action, CacheStatus reason) {
        this.imageId = imageId;
        this.action = action;
        this.reason = reason;
    }

    /**
     * @return the imageId of the image being affected
     */
    public ImageId getImageId() {
        return imageId;
    }

    /**
     * @return the resulting action taken
     */
    public ImageUpdateReason getAction() {
        return action;
    }

    /**
     * @return an optional argument for why this image has been {@link #getAction() updated}
     */
    public CacheStatus getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // The reason is not included in this text.
        return "ImageUpdateEvent ImageId=[" + imageId + "] Action=[" + action + "]";
    }
}
