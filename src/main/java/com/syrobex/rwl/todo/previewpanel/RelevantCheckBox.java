package com.syrobex.rwl.todo.previewpanel;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.plaf.metal.MetalCheckBoxIcon;
import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * class for customizing apearence of check box. Also indicates whether it is highlighted (selected in a table). Done
 * this way because there checkbox renderer is shared between all rows and knowing whether it is selected allows for
 * better state handling
 *
 *
 */
public class RelevantCheckBox extends JCheckBox {
    /**
     * state of checkbox visuals if true - the checkbox is currently highlighted and it is easier to see it in dark
     * color
     */
    private boolean mIsCellHighlighted;

    /**
     * Replaces the Metal icon so a disabled box is painted in a theme colour instead of the
     * default grey.
     */
    @Override
    public void updateUI() {
        setUI(new MetalCheckBoxUI() {
            @Override
            public void installDefaults(final AbstractButton b) {
                super.installDefaults(b);
                icon = new MetalCheckBoxIcon() {
                    @Override
                    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
                        final RelevantCheckBox cb = (RelevantCheckBox)c;
                        final ButtonModel model = cb.getModel();

                        // When disabled, the frame is skipped and only the colour is set, so a
                        // checked box shows just the tick in that colour.
                        if (model.isEnabled()) {
                        	super.paintIcon(c, g, x, y);
                        } else {
                        	Color checkboxIconDisabledColor = SyrobexTheme.getRelevantCheckboxIconDisabledColor();
                        	//if row is selected will make checkbox darker or it will be invisible on dark background
                        	if (cb.isCellHighlighted()) {
                        		checkboxIconDisabledColor = checkboxIconDisabledColor.darker().darker();
                        	}
                        	g.setColor(checkboxIconDisabledColor);
                        }

                        if (model.isSelected()) {
                        	drawCheck(c, g, x, y);
                        }
                    }
                };
            }
        });
    }

    /**
     * Must be set before every paint, since one renderer instance draws all rows.
     */
    public void setCellHighlighted(final boolean highlight) {
        mIsCellHighlighted = highlight;
    }

    public boolean isCellHighlighted() {
        return mIsCellHighlighted;
    }
}
