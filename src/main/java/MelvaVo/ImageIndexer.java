/*
 * Keeps an ordered stack of image ids together with a reverse map from each id to its stack
 * position, so lookups in both directions need one list or map access. Most methods synchronize on
 * the indexer and update both structures together. Removals rebuild both through setImages, so
 * every position after the removed one shifts down by one. Duplicate ids are rejected. Two static
 * factories wrap an ImageSeries or a RenderContext as a TransformSource that hands out an indexer
 * when asked.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageIndexer
{

    public ImageIndexer()
    {
        images = new ArrayList();
        positionsById = new HashMap();
    }

    /**
     * Copies the given list, then rebuilds the map from scratch. If an id repeats, the whole
     * indexer is cleared before the exception, so it is left empty rather than half built; e.g.
     * [a, b, a] throws at position 2.
     */
    public synchronized void setImages(List images)
    {
        this.images = new ArrayList(images);
        positionsById.clear();
        for(int i = 0; i < this.images.size(); i++)
        {
            ImageId id = (ImageId)this.images.get(i);
            if(positionsById.put(id, new StackPositionIndex(i)) != null)
            {
                clear();
                throw new IllegalArgumentException("List contains duplicate image " + id + " at stack position " + i);
            }
        }

    }

    /**
     * Appends at the end, and the new position is size minus one after the add, so adding to a
     * three-image stack maps the id to 3.
     */
    public synchronized void addImage(ImageId id)
    {
        if(containsImage(id))
        {
            throw new IllegalArgumentException("ImageStack already contains image " + id);
        } else
        {
            images.add(id);
            positionsById.put(id, new StackPositionIndex(images.size() - 1));
            return;
        }
    }

    public synchronized int size()
    {
        return images.size();
    }

    public synchronized boolean isValidPosition(StackPositionIndex position)
    {
        int pos = position.getPosition();
        return pos >= 0 && pos < images.size();
    }

    public synchronized boolean containsImage(ImageId image)
    {
        return positionsById.containsKey(image);
    }

    public synchronized ImageId getImageAt(StackPositionIndex position)
    {
        if(!isValidPosition(position))
            throw new IllegalArgumentException("ImageStackPosition not part of stack: " + position);
        else
            return (ImageId)images.get(position.getPosition());
    }

    /**
     * An unknown id gives position -1 rather than null, and isValidPosition then rejects that
     * position.
     */
    public synchronized StackPositionIndex getPosition(ImageId image)
    {
        StackPositionIndex position = (StackPositionIndex)positionsById.get(image);
        if(position == null)
            position = new StackPositionIndex(-1);
        return position;
    }

    /**
     * Returns a copy, so callers can edit the list without changing the stack.
     */
    public synchronized List getImages()
    {
        return new ArrayList(images);
    }

    /**
     * Swaps both list entries and both map entries, and stores the passed position objects
     * themselves as the new map values.
     */
    public synchronized void swapPositions(StackPositionIndex source, StackPositionIndex target)
    {
        if(!isValidPosition(source))
            throw new IllegalArgumentException("Source is not in stack: " + source);
        if(!isValidPosition(target))
        {
            throw new IllegalArgumentException("Target is not in stack: " + target);
        } else
        {
            int p1 = source.getPosition();
            int p2 = target.getPosition();
            ImageId i1 = (ImageId)images.get(p1);
            ImageId i2 = (ImageId)images.get(p2);
            images.set(p1, i2);
            images.set(p2, i1);
            positionsById.put(i1, target);
            positionsById.put(i2, source);
            return;
        }
    }

    /**
     * Moves an image by repeated adjacent swaps, so each image in between shifts one step toward
     * the source; e.g. moving 0 to 2 in [a, b, c] gives [b, a, c] and then [b, c, a].
     */
    public void moveImage(StackPositionIndex source, StackPositionIndex target)
    {
        if(!isValidPosition(source))
            throw new IllegalArgumentException("Source is not in stack: " + source);
        if(!isValidPosition(target))
            throw new IllegalArgumentException("Target is not in stack: " + target);
        StackPositionIndex s = new StackPositionIndex(source);
        // The direction is +1 when the target is later and -1 otherwise. Equal positions never
        // enter the loop.
        int step = source.getPosition() < target.getPosition() ? 1 : -1;
        StackPositionIndex next;
        // Swap step by step so every image in between shifts by one
        for(; !s.equals(target); s = next)
        {
            next = s.offset(step);
            swapPositions(s, next);
        }

    }

    /**
     * Removes the entry from a copy and rebuilds through setImages, so later images move down one
     * position.
     */
    public synchronized void removeAt(StackPositionIndex s)
    {
        if(!isValidPosition(s))
        {
            throw new IllegalArgumentException("Position is not in stack " + s);
        } else
        {
            List newImages = getImages();
            newImages.remove(s.getPosition());
            setImages(newImages);
            return;
        }
    }

    public synchronized void removeImage(ImageId image)
    {
        if(!containsImage(image))
        {
            throw new IllegalArgumentException("Image is not in stack " + image);
        } else
        {
            List newImages = getImages();
            newImages.remove(image);
            setImages(newImages);
            return;
        }
    }

    public synchronized void clear()
    {
        images.clear();
        positionsById.clear();
    }

    /**
     * The series is read each time getSource is called, not once when the wrapper is created.
     */
    public static TransformSource stackFromViewer(final ImageSeries series)
    {
        return new TransformSource() {

            @Override
            public ImageIndexer getSource()
            {
                return series.getSeriesInfo();
            }
        };
    }

    public static TransformSource stackFromLayout(final RenderContext _state)
    {
        return new TransformSource() {

            @Override
            public ImageIndexer getSource()
            {
                return _state.getSortedStack();
            }
        };
    }

    /**
     * Not final because setImages replaces it with a fresh copy.
     */
    private List images;
    /**
     * Inverse of images: each id maps to its index in the list.
     */
    private final Map positionsById;
}
