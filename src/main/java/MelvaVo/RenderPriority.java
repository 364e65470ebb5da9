package MelvaVo;

import java.util.Comparator;

/**
 * How urgently a series' images are wanted, highest first: the image on screen, then selected and
 * visible series (focused before unfocused), then series out of view, exports, and the rest.
 */
public enum RenderPriority {
    /**
     * Declaration order is the priority, so moving a constant changes its rank.
     */
    VISIBLE_IMAGE,
    FOCUSED_SELECTED,
    SELECTED,
    FOCUSED_VISIBLE,
    VISIBLE_SERIES,
    FOCUSED_INVISIBLE,
    INVISIBLE_SERIES,
    EXPORTED,
    LOWEST;

    /** Orders higher priorities first. */
    public static final Comparator COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((RenderPriority) o1).compareWith((RenderPriority) o2);
        }
    };

    /** @return negative if this priority is higher than the other, positive if it is lower */
    public int compareWith(RenderPriority other) {
        // Ordinal difference: VISIBLE_IMAGE against SELECTED gives 0 - 2 = -2, so the higher
        // priority sorts first.
        return ordinal() - other.ordinal();
    }

    public boolean isHigherThan(RenderPriority other) {
        return compareWith(other) < 0;
    }
}
