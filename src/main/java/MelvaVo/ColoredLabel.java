/*
 * Declares an item with a label, tooltip and color whose visibility can be switched on and off.
 */
package MelvaVo;

import java.awt.Color;

public interface ColoredLabel
{
    String getLabel();

    String getTooltip();

    boolean isVisible();

    void setVisible(boolean visible);

    Color getColor();
}
