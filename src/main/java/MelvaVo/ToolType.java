package MelvaVo;

import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

/**
 * Tool types, with helpers to build sets of them.
 */
public enum ToolType {
    ZOOM,
    PAN,
    FLIP,
    ROTATION,
    ANCHOR_POINT,
    WINDOW_LEVEL,
    INVERT,
    DISPLAY_SHUTTER,
    MARKUP_TOOLS;

    /*
     * Get the set of all tool types.
     */
    public static ImmutableSet getDefaultItems() {
        // values() is in declaration order, and the set keeps that order.
        return ImmutableSet.copyOf(values());
    }

    /*
     * Get the set of tool types with the excluded types filtered out.
     */
    public static ImmutableSet getItemsExcluding(final ToolType... excluded) {
        // Copied into a mutable set for removal. A null array excludes nothing, and duplicates are
        // harmless.
        final Set set = new HashSet(getDefaultItems());
        if (excluded != null) {
            set.removeAll(ImmutableSet.copyOf(excluded));
        }
        // The result follows HashSet order, not declaration order.
        return ImmutableSet.copyOf(set);
    }
}
