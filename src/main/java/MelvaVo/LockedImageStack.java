/*
 * Adapts a SeriesHeader to the ImageIndexer interface for read-only callers. Every lookup asks the
 * header at call time, so size and ids follow whatever the header reports at that moment. The
 * synchronized methods lock only this stack, not the header.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of a SeriesHeader. Positions equal the source's image indices, and every
 * mutating method throws UnsupportedOperationException.
 */
public class LockedImageStack
extends ImageIndexer {
    private final SeriesHeader source;

    public LockedImageStack(SeriesHeader source) {
        this.source = source;
    }

    @Override
    public synchronized ImageId getImageAt(StackPositionIndex position) {
        int index = position.getPosition();
        return this.source.getImageId(index);
    }

    @Override
    public synchronized List getImages() {
        // Builds a new list in position order, so element i of the result is the image at position
        // i.
        int n = this.size();
        ArrayList ids = new ArrayList(n);
        for (int i = 0; i < n; ++i) {
            ids.add(this.source.getImageId(i));
        }
        return ids;
    }

    @Override
    public synchronized StackPositionIndex getPosition(ImageId id) {
        // Uses the id's own series header index without checking that the id belongs to this
        // header, so containsImage tests only the index range.
        return new StackPositionIndex(id.getSeriesHeaderIndex());
    }

    @Override
    public synchronized int size() {
        return this.source.getNumberOfImages();
    }

    @Override
    public synchronized boolean containsImage(ImageId id) {
        StackPositionIndex position = this.getPosition(id);
        return this.isValidPosition(position);
    }

    @Override
    public synchronized boolean isValidPosition(StackPositionIndex position) {
        int positionIndex = position.getPosition();
        // The valid range is 0 to size minus one; with 5 images, position 5 is rejected.
        return positionIndex >= 0 && positionIndex < this.source.getNumberOfImages();
    }

    @Override
    public synchronized void addImage(ImageId id) {
        // Each mutating call below throws before touching anything, so the stack always matches
        // the header.
        throw new UnsupportedOperationException("Cannot add to a locked stack");
    }

    @Override
    public synchronized void clear() {
        throw new UnsupportedOperationException("Cannot clear a locked stack");
    }

    @Override
    public synchronized void removeImage(ImageId id) {
        throw new UnsupportedOperationException("Cannot remove from a locked stack");
    }

    @Override
    public synchronized void removeAt(StackPositionIndex position) {
        throw new UnsupportedOperationException("Cannot remove from a locked stack");
    }

    @Override
    public synchronized void setImages(List images) {
        throw new UnsupportedOperationException("Cannot set a locked stack");
    }

    @Override
    public void moveImage(StackPositionIndex from, StackPositionIndex to) {
        throw new UnsupportedOperationException("Cannot shift a locked stack");
    }

    @Override
    public synchronized void swapPositions(StackPositionIndex first, StackPositionIndex second) {
        throw new UnsupportedOperationException("Cannot swap in a locked stack");
    }
}
