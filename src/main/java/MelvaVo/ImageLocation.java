/*
 * Immutable pair of a persistent image id and a frame index used as a value key. offsetBy and
 * firstFrame return new instances instead of changing this one, and equals and hashCode both use
 * the two fields.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;

public class ImageLocation {
    private final PersistentImageId imageId;
    private final int frameIndex;

    public ImageLocation(PersistentImageId imageId, int frameIndex) {
        this.imageId = imageId;
        this.frameIndex = frameIndex;
    }

    public PersistentImageId getImageId() {
        return imageId;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * The offset is added with no bounds check, so frame 3 offset by 2 gives frame 5 of the same
     * image, and offset -5 gives frame -2.
     */
    public ImageLocation offsetBy(int offset) {
        return new ImageLocation(imageId, frameIndex + offset);
    }

    public ImageLocation firstFrame() {
        return new ImageLocation(imageId, 0);
    }

    @Override
    public String toString() {
        return this.imageId + ":" + this.frameIndex;
    }

    /** Same image id and frame index. */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageLocation)) {
            return false;
        }
        ImageLocation other = (ImageLocation) obj;
        return frameIndex == other.frameIndex && imageId.equals(other.imageId);
    }

    @Override
    public int hashCode() {
        return 31 * imageId.hashCode() + frameIndex;
    }
}
