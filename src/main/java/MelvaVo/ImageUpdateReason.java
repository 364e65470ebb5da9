/*
 * Labels attached to image events. The three constants are shared instances. The constructor is
 * public, so other instances with their own descriptions can be made, and toString returns the
 * description.
 */
package MelvaVo;

public final class ImageUpdateReason {
    public static final ImageUpdateReason UNKNOWN = new ImageUpdateReason("Unknown");
    public static final ImageUpdateReason QUALITY_REQUEST = new ImageUpdateReason("Image Quality Request");
    public static final ImageUpdateReason QUALITY_REACHED = new ImageUpdateReason("Image Quality Reached");

    private final String description;

    public ImageUpdateReason(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
