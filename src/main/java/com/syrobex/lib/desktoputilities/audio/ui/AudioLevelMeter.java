package com.syrobex.lib.desktoputilities.audio.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Graphic display of volume level used during recording.
 *
 */
public class AudioLevelMeter extends JPanel {
    /**
     * 0 is empty and 1 is full; values outside that range are not clamped.
     */
    private double mFraction; // fraction of total fill

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        GradientPaint p = new GradientPaint(0, 0, Color.GRAY, 0, getHeight(), Color.DARK_GRAY);
        // Paints on a copy of the Graphics, so the paint set here does not leak to other painting.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setPaint(p);

        // Filled from the bottom up: at 0.25 of a 100 px meter the bar covers y 75 to 100.
        g2d.fillRect(0, (int)((1.0 - mFraction * 1.0) * getHeight()), getSize().width,
            (int) (mFraction * getHeight()));
    }

    /**
     * Sets the level on the meter
     *
     * @param fraction The fraction [0..1] of total fill that the meter should
     *                 display
     */
    public void setMeter(double fraction) {
        mFraction = fraction;
        repaint();
    }
}
