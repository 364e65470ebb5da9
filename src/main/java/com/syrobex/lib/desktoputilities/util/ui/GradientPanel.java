/*
 * Paints a two-colour linear gradient as the panel's background. The orientation picks which edge
 * the end colour reaches.
 */
package com.syrobex.lib.desktoputilities.util.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel whose background runs from one colour to another, top to bottom or left to right; made
 * transparent it paints none.
 */
public class GradientPanel extends JPanel {

    public enum GradientOrientation {
        VERTICAL,
        HORIZONTAL
    }

    private final Color mStartColor;
    private final Color mEndColor;
    private final GradientOrientation mOrientation;

    public GradientPanel(Color startColor, Color endColor, GradientOrientation orientation) {
        mStartColor = startColor;
        mEndColor = endColor;
        mOrientation = orientation;
        // The panel starts opaque so the gradient is painted; setOpaque(false) turns painting off.
        setOpaque(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Returning without calling super leaves nothing painted behind the children.
        if (!isOpaque()) {
            return;
        }
        // A copy of the graphics keeps setPaint from affecting later painting; the copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        // The gradient starts at the top-left corner. For example, on a horizontal 300 by 100
        // panel it ends at (300, 0).
        float endX = mOrientation == GradientOrientation.HORIZONTAL ? getWidth() : 0;
        float endY = mOrientation == GradientOrientation.VERTICAL ? getHeight() : 0;
        g2.setPaint(new GradientPaint(0, 0, mStartColor, endX, endY, mEndColor));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
