/*
 * Snapshot of the image references shown across a set of viewing frame layouts. The constructor
 * flattens each layout's frames into one list in layout order and indexes them by label in a
 * multimap. Lookups by label then check for a given image id or for any valid reference. Equality
 * and hash cover both the list and the index.
 */
package MelvaVo;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;
import com.syrobex.lib.imaging.ImageId;

import java.util.Iterator;

public class VisibleImageSet {

    private final ImmutableList items;
    /**
     * Built once from items, so a label with several frames maps to all of them in list order, and
     * an unknown label yields an empty list.
     */
    private final ImmutableListMultimap itemsByKey;

    public VisibleImageSet(ImmutableList layoutStates) {
        this.items = flatten(layoutStates);
        this.itemsByKey = indexByKey(items);
    }

    private static ImmutableList flatten(ImmutableList layouts) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator iterator = layouts.iterator(); iterator.hasNext();) {
            ViewingFrameLayoutState layout = (ViewingFrameLayoutState) iterator.next();
            builder.addAll(layout.getFrames());
        }
        return builder.build();
    }

    private static ImmutableListMultimap indexByKey(final ImmutableList items) {
        return Multimaps.index(items, new Function() {

            // Keys are frame labels, the same keys that containsImage and isVisible look up.
            public String keyOf(ImageRef item) {
                return item.getLabel();
            }

            @Override
            public Object apply(Object item) {
                return keyOf((ImageRef) item);
            }
        });
    }

    public ImmutableList getItems() {
        return items;
    }

    /**
     * Returns false for a label with no frames; imageId must not be null, since equals is called
     * on it.
     */
    public boolean containsImage(String key, ImageId imageId) {
        for (Iterator iterator = itemsByKey.get(key).iterator(); iterator.hasNext();) {
            ImageRef item = (ImageRef) iterator.next();
            if (imageId.equals(item.getImageId()))
                return true;
        }
        return false;
    }

    /**
     * True when at least one frame under the label is valid; an unknown label gives false.
     */
    public boolean isVisible(String key) {
        for (Iterator iterator = itemsByKey.get(key).iterator(); iterator.hasNext();) {
            ImageRef item = (ImageRef) iterator.next();
            if (item.isValid())
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return SeriesListFormatter.formatSeriesList("Visible:", getItems());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + items.hashCode();
        result = (prime * result) + itemsByKey.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VisibleImageSet other = (VisibleImageSet) obj;
        if (!items.equals(other.items)) {
            return false;
        }
        if (!itemsByKey.equals(other.itemsByKey)) {
            return false;
        }
        return true;
    }
}
