/*
 * Gives overlay rendering its display settings, such as date and time formats, colours, font size,
 * visibility and the measurement unit, and, for each NameFormatter, a check plus the overlay item
 * lists for the top left, top right and lower right corners.
 */
package MelvaVo;

import DataStructures.StateTracker;

import java.awt.Color;
import java.text.DateFormat;
import java.util.List;

public interface OverlaySettings {
    DateFormat getDateFormat();
    Color getTextColor();
    boolean isAnnotated();
    int getFontSize();
    int getLineSpacing();
    StateTracker getStateTracker();

    Color getHighlightColor();
    String getUnitLabel();
    DateFormat getTimeFormat();
    boolean isVisible();

    boolean hasOverlayItems(NameFormatter cg);

    List getTopLeftOverlay(NameFormatter cg);
    List getTopRightOverlay(NameFormatter cg);
    List getLowerRightOverlay(NameFormatter cg);

    ValueSnapshot getMeasurementUnit();
}
