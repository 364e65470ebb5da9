/*
 * Steps forward and back through layout positions, computes an index from a base and an increment,
 * and resets.
 */
package MelvaVo;

import java.util.List;

public interface LayoutController {
    public void next();

    public void previous();

    public int computeIndex(int indexOfInterest, int increment);

    public void reset();

    public List getLayoutItems(ImageSeriesController layout);
}
