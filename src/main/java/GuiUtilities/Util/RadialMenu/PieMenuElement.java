package GuiUtilities.Util.RadialMenu;

import java.util.List;

import javax.swing.ImageIcon;

/** An element of a pie menu, either a sub menu or an item. */
public interface PieMenuElement {
    ImageIcon getElementIcon();
    String getElementText();
    String getElementTooltipText();

    /**
     * Primary items of a submenu are drawn in the middle ring of its slice.
     */
    boolean isPrimary();
    PieMenu getParentMenu();
    void setParentMenu(PieMenu menu);
    boolean isPieMenu();
    /**
     * How many sub-slices the element's slice is divided into.
     */
    int getSubSliceCount();
    List getPrimaryItems();
    boolean isEnabled();
}
