package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The tick of one slider value: painted in its rectangle; a highlighted tick is painted last and
 * is what picking hits.
 */
public interface SliderItem {

    boolean isHighlighted();

    /**
     * Called for each tick, with the highlighted one called last.
     */
    void paint(Graphics2D g, Rectangle bounds);
}
