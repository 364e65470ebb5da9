/*
 * Used by PatientMenuBuilder.createStudyItem when the confidence text is not blank. Painting,
 * background and size all go through PatientMenuBuilder's static helpers, so it looks like the
 * study submenu variant.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * Study item that paints confidence text right-aligned, brightens its background, and widens its
 * preferred size by titleWidth pixels to fit the label.
 */
public class TitledStudyMenuItem extends ActionMenuItem {

    private final String label;

    private final int labelWidth;

    public TitledStudyMenuItem(
            String confidenceText,
            int titleWidth,
            String variableName,
            String menuTitle,
            ImageIcon icon,
            int size,
            ActionEventHandler actionHandler) {
        super(variableName, Hotkey.NONE, menuTitle, icon, size, actionHandler);

        this.label = confidenceText;
        this.labelWidth = titleWidth;
    }

    @Override
    public void paint(Graphics g) {

        super.paint(g);
        // Drawn after super.paint so the label sits on top of the normal item rendering.
        PatientMenuBuilder.paintLabel(g, this, label);
    }

    @Override
    public Color getBackground() {

        return PatientMenuBuilder.brightenColor(super.getBackground());
    }

    @Override
    public Dimension getPreferredSize() {

        // The Dimension from super is widened in place; for example, width 200 with labelWidth 55
        // gives 255.
        return PatientMenuBuilder.widenDimension(super.getPreferredSize(), labelWidth);
    }
}
