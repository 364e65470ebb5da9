/*
 * Paints a JLabel's icon and text turned a quarter turn, reading downward or upward as chosen when
 * the UI is built. Paint lays the label out in a coordinate space whose width and height are
 * swapped, then rotates the Graphics so that layout lands on the real, tall component. The
 * preferred size is swapped the same way.
 */
package GuiUtilities.Util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

//-----------------------------------------------------------------------------
/**
 * A label UI that paints the label rotated by 90 degrees.
 */
//-----------------------------------------------------------------------------
public class VerticalLabelUI extends BasicLabelUI
{
    //
    // Members
    //
    /**
     * Whether to rotate 90 degree to point from top-to-bottom, or
     * from bottom-to-top.
     */
    private final boolean mTopToBottom;

    //
    // Constructors
    //

    //-------------------------------------------------------------------------
    /**
     * Constructor.
     * @param   topToBottom Whether to label should point top-to-bottom, or
     * bottom-to-top.
     */
    //-------------------------------------------------------------------------
    public VerticalLabelUI(boolean topToBottom)
    {
        // Fixed per instance. True turns the label clockwise, false counter-clockwise.
        mTopToBottom = topToBottom;
    }

    //
    // BasicLabelUI methods
    //
    //-------------------------------------------------------------------------
    /*
     * @see javax.swing.plaf.basic.BasicLabelUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    //-------------------------------------------------------------------------
    public void paint(final Graphics g, final JComponent c)
    {
        JLabel label = (JLabel)c;
        String text = label.getText();
        // A disabled label shows its disabled icon, so both the layout and the painting use
        // whichever icon matches the enabled state.
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

        // With no icon and no text there is nothing to lay out or draw.
        if ((icon == null) && (text == null))
        {
            return;
        }

        FontMetrics fm = g.getFontMetrics();
        Insets insets = label.getInsets();

        // View rect must be rotated.
        Rectangle viewRect = new Rectangle(insets.left, insets.top,
            label.getHeight() - (insets.top + insets.bottom),
            label.getWidth() - (insets.left + insets.right));
        // layoutCL fills these in, in the rotated space, along with the clipped text.
        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();

        // Layout clipped label.
        String clippedText = layoutCL(label, fm, text, icon, viewRect, iconRect, textRect);

        Graphics2D g2 = (Graphics2D)g;
        AffineTransform tr = g2.getTransform();

        if (mTopToBottom)
        {
            g2.rotate(Math.PI / 2);
            // Rotating by a quarter turn sends the origin's drawing off the left edge, so this
            // shift moves it to the top-right corner. From there text runs downward.
            g2.translate(0, -label.getWidth());
        }
        else
        {
            g2.rotate(-Math.PI / 2);
            // After a counter-clockwise turn the origin is shifted to the bottom-left corner, so
            // text runs upward.
            g2.translate(-label.getHeight(), 0);
        }

        // Paint icon.
        if (icon != null)
        {
            // g is the same object as g2, so the icon is drawn under the rotated transform.
            icon.paintIcon(label, g, iconRect.x, iconRect.y);
        }

        // Paint text.
        if (text != null)
        {
            int textX = textRect.x;
            int textY = textRect.y + fm.getAscent();
            if (label.isEnabled())
            {
                paintEnabledText(label, g, clippedText, textX, textY);
            }
            else
            {
                paintDisabledText(label, g, clippedText, textX, textY);
            }
        }

        // Restores the saved transform so anything painted after the label, such as its border, is
        // not rotated.
        g2.setTransform(tr);
    }


    //-------------------------------------------------------------------------
    /*
     * @see javax.swing.plaf.basic.BasicLabelUI#getPreferredSize(javax.swing.JComponent)
     */
    //-------------------------------------------------------------------------
    public Dimension getPreferredSize(final JComponent c)
    {
        Dimension dim = super.getPreferredSize(c);
        Insets insets = c.getInsets();
        // The laid-out extent along the text becomes the height, padded by the top and bottom
        // insets. For example, a 100x20 size with left and right insets of 5 and top and bottom
        // insets of 1 gives 90+2=92 here and 18+10=28 below, returned as 28x92.
        int x = dim.width - insets.left - insets.right + insets.top + insets.bottom;
        int y = dim.height - insets.top - insets.bottom + insets.left + insets.right;
        return new Dimension(y, x);
    }
}
