package com.syrobex.lib.desktoputilities.util.ui;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button that honours a translucent background colour: it paints the background itself and
 * leaves the look and feel to paint the rest over it.
 */
public class TransparencyEnabledButton extends JButton {

    /**
     * Being non-opaque lets the parent paint behind the button first. Without a filled content
     * area, the look and feel paints no background of its own over the one painted here.
     */
    public TransparencyEnabledButton(Action action) {
        super(action);
        setOpaque(false);
        setContentAreaFilled(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // With a null background or an alpha of 0 nothing is filled and the parent shows through.
        if (getBackground() != null && getBackground().getAlpha() > 0) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
