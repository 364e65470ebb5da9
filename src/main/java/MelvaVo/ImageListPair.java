/*
 * Immutable holder for the images to be binned and the other objects; the constructor takes the
 * other objects first and the images second.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

public class ImageListPair {
    private final ImmutableList images;
    private final ImmutableList otherObjects;

    public ImageListPair(ImmutableList leftover, ImmutableList images) {
        this.otherObjects = leftover;
        this.images = images;
    }

    public ImmutableList getImages() {
        return this.images;
    }

    public ImmutableList getOtherObjects() {
        return this.otherObjects;
    }
}
