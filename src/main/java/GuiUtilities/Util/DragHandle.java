package GuiUtilities.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The grip of a draggable area: a pattern of raised dots, each a highlight dot with a shadow dot
 * below and to its right, repeated over the bump area.
 */
public class DragHandle implements Icon
{
    /**
     * Dot pitch along a row. Rows are half this apart, and alternate rows start half a pitch in.
     */
    private static final int SPACING = 4;

    /**
     * Not final, because setBumpArea resizes the icon after it is built.
     */
    private int mWidth;
    private int mHeight;
    private final Color mTopColor;
    private final Color mShadowColor;
    private final Color mBackColor;

    /**
     * @param backColor The colour behind the dots, or null to leave the background as it is
     */
    public DragHandle(int width, int height, Color topColor, Color shadowColor, Color backColor)
    {
        mWidth = width;
        mHeight = height;
        mTopColor = topColor;
        mShadowColor = shadowColor;
        mBackColor = backColor;
    }

    /**
     * The reported icon width and height follow this size, so any layout based on the old size is
     * out of date.
     */
    public void setBumpArea(Dimension size)
    {
        mWidth = size.width;
        mHeight = size.height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // A zero or negative size paints nothing, not even the background.
        if (mWidth <= 0 || mHeight <= 0)
        {
            return;
        }
        if (mBackColor != null)
        {
            g.setColor(mBackColor);
            g.fillRect(x, y, mWidth, mHeight);
        }
        // The +1 keeps the shadow dot inside the height. Example: height 9 gives rows 0, 2, 4 and
        // 6.
        for (int row = 0; row + 1 < mHeight; row += SPACING / 2)
        {
            // Every other row is shifted by half the spacing, so the dots stagger.
            int shift = (row / (SPACING / 2)) % 2 == 0 ? 0 : SPACING / 2;
            // The +1 keeps each shadow dot inside the width.
            for (int col = shift; col + 1 < mWidth; col += SPACING)
            {
                g.setColor(mTopColor);
                g.fillRect(x + col, y + row, 1, 1);
                g.setColor(mShadowColor);
                g.fillRect(x + col + 1, y + row + 1, 1, 1);
            }
        }
    }

    public int getIconWidth()
    {
        return mWidth;
    }

    public int getIconHeight()
    {
        return mHeight;
    }
}
