package com.syrobex.lib.guiutilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Button that can shrink below its preferred width: once narrower, it drops the text and shows
 * only the icon.
 */
public class CollapsibleJButton extends JButton {

    private static final int INSET = 5;

    public CollapsibleJButton(final Action aAction) {
        super(aAction);
        setBorder(new EmptyBorder(INSET, INSET, INSET, INSET));
    }

    @Override
    public void updateUI() {
        // Setting a UI every time we update is possibly a bad idea, but
        // the UI class is stateless, so it should be OK

        setUI(new MetalButtonUI() {

            @Override
            public Color getSelectColor() {
                // This depends on the look and feel defining "TabbedPane.selected". If that key is
                // missing, getColor returns null and darker() throws.
                return UIManager.getColor("TabbedPane.selected").darker();
            }

            @Override
            public void paintIcon(final Graphics aGraphics, final JComponent aC, final Rectangle aIconRect) {
                if (isSquashed(aC)) {
                    // If we are being compressed, then indent the icon
                    // to show it.  This requires paintText to omit painting
                    // the text, to avoid overdraw issues
                    aIconRect.x += aGraphics.getFontMetrics().stringWidth("..");
                }
                super.paintIcon(aGraphics, aC, aIconRect);
            }

            @Override
            public void paintText(final Graphics aGraphics, final AbstractButton aB, final Rectangle aTextRect, final String aText) {
                if (isSquashed(aB)) {
                    // If we are being compressed, then omit the text
                    // so we'll only see the icon itself.
                    return;
                }

                super.paintText(aGraphics, aB, aTextRect, aText);
            }

            private boolean isSquashed(final JComponent aButton) {
                // Squashed means the laid-out width is below the preferred width; both paint hooks
                // use this same test.
                return aButton.getSize().width < aButton.getPreferredSize().width;
            }
        });
    }

    @Override
    public Dimension getMinimumSize() {
        if (null == getIcon()) {
            // If there is no icon, then just show the button at the
            // normal size, even though it will be squished
            return super.getMinimumSize();
        } else  {
            // The minimum width is the icon plus the left and right insets, so the icon stays
            // fully visible while the text is dropped.
            return new Dimension(getInsets().left + getInsets().right + getIcon().getIconWidth(), super.getMinimumSize().height);
        } //end if
    }

}
