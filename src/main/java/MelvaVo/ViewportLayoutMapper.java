package MelvaVo;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Maps a drop point on a series view to the series views of its viewing area that the drop fills.
 */
public class ViewportLayoutMapper
{
    /**
     * @param bounds the view's bounds in its parent; the point is in the view's own coordinates
     * @return the grid index of the view when the point lies on it, else none
     */
    public static int[] resolveTargetIndices(FilmBox viewport, Rectangle bounds, Point point)
    {
        int index = viewport.findIndexInArea();
        // Bounds' x and y are parent coordinates while point is in the view's own, so only the
        // size is used, anchored at the origin.
        if (index < 0 || !new Rectangle(0, 0, bounds.width, bounds.height).contains(point))
        {
            return new int[0];
        }
        return new int[] {index};
    }
}
