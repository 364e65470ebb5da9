/*
 * Draws over a window's content a translucent drag image at a set location and a boxed message
 * beside a point. Each setter stores its value and repaints. paintComponent draws each of the two
 * only when both its value and its location are set, and clearMessage drops just the message.
 * dispose takes the pane off its parent and repaints the parent so nothing stays drawn.
 */
package com.syrobex.lib.guiutilities.dnd;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A transparent pane over a window that draws the dragged image, half see-through, and a drop
 * target's message.
 */
public class DragImagePane extends JComponent {
    private static final float IMAGE_OPACITY = 0.6f;
    private static final int MESSAGE_PADDING = 4;

    private BufferedImage mDragImage;
    private Point mDragImageLocation;
    private String mMessage;
    private Point mMessageLocation;
    private int mMessageAlignment;

    public DragImagePane() {
        setOpaque(false);
    }

    public void setDragImage(BufferedImage dragImage) {
        mDragImage = dragImage;
        repaint();
    }

    public void setDragImageLocation(Point location) {
        // Copies the point so that later changes to the caller's object can't move the image
        // without a repaint.
        mDragImageLocation = new Point(location);
        repaint();
    }

    /**
     * @param alignment 0 puts the message to the right of the location, any other value to its
     *            left
     */
    public void setMessage(String message, Point location, int alignment) {
        mMessage = message;
        mMessageLocation = new Point(location);
        mMessageAlignment = alignment;
        repaint();
    }

    public void clearMessage() {
        mMessage = null;
        repaint();
    }

    /**
     * Takes the pane off its window.
     */
    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            parent.repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy of the Graphics so the composite and color changes don't leak into
        // later painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        if (mDragImage != null && mDragImageLocation != null) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, IMAGE_OPACITY));
            g2.drawImage(mDragImage, mDragImageLocation.x, mDragImageLocation.y, null);
            // Restores full opacity so the message box is drawn solid.
            g2.setComposite(AlphaComposite.SrcOver);
        }
        if (mMessage != null && mMessageLocation != null) {
            FontMetrics metrics = g2.getFontMetrics();
            int width = metrics.stringWidth(mMessage) + 2 * MESSAGE_PADDING;
            int height = metrics.getHeight() + 2 * MESSAGE_PADDING;
            // With alignment 0 the box starts at the point, otherwise it ends there: a
            // 100-pixel-wide box for a point at x=300 spans 200 to 300.
            int x = mMessageAlignment == 0 ? mMessageLocation.x : mMessageLocation.x - width;
            // Centres the box vertically on the point.
            int y = mMessageLocation.y - height / 2;
            g2.setColor(new Color(255, 255, 225));
            g2.fillRect(x, y, width, height);
            g2.setColor(Color.DARK_GRAY);
            // Width and height minus one keep the outline inside the filled area.
            g2.drawRect(x, y, width - 1, height - 1);
            // The baseline is top plus padding plus ascent, so the text sits inside the padding.
            g2.drawString(mMessage, x + MESSAGE_PADDING, y + MESSAGE_PADDING + metrics.getAscent());
        }
        g2.dispose();
    }
}
