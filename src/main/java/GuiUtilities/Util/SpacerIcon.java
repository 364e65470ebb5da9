package GuiUtilities.Util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

//-----------------------------------------------------------------------------
/**
 * This proxy icon adds extra height to the original icon.
 */
public class SpacerIcon implements Icon
{
    //
    // Members.
    //
    /**
     * Extra height to add to the icon.
     */
    private int mExtraHeight;

    /**
     * Wrapped icon.
     */
    private Icon mRealIcon;


    //-------------------------------------------------------------------------
    /**
     * Constructor.
     * @param   extraHeight The extra height to add to the original icon.
     * @param   realIcon The original icon to add spacing to. If null, an invisible
     *          icon with no width and the given height is created.
     */
    //-------------------------------------------------------------------------
    public SpacerIcon(int extraHeight, Icon realIcon)
    {
        // The one-argument constructor checks the height first, so a negative height is rejected
        // before the icon is stored.
        this(extraHeight);
        mRealIcon = realIcon;
    }


    //-------------------------------------------------------------------------
    /**
     * Constructor.
     * @param   extraHeight The extra height to add to the original icon.
     */
    //-------------------------------------------------------------------------
    public SpacerIcon(int extraHeight)
    {
        if (extraHeight < 0)
        {
            throw new IllegalArgumentException("extraHeight must be >= 0");
        }
        mExtraHeight = extraHeight;
    }


    //
    // Icon interface implementation
    //
    //-------------------------------------------------------------------------
    /*
     * @see javax.swing.Icon#getIconHeight()
     */
    //-------------------------------------------------------------------------
    public int getIconHeight()
    {
        if (mRealIcon == null)
        {
            // With no wrapped icon this acts as an empty spacer: zero width and only the extra
            // height.
            return mExtraHeight;
        }

        return mRealIcon.getIconHeight() + mExtraHeight;
    }


    //-------------------------------------------------------------------------
    /*
     * @see javax.swing.Icon#getIconWidth()
     */
    //-------------------------------------------------------------------------
    public int getIconWidth()
    {
        if (mRealIcon == null)
        {
            return 0;
        }

        return mRealIcon.getIconWidth();
    }


    //-------------------------------------------------------------------------
    /**
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    //-------------------------------------------------------------------------
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        if (mRealIcon != null)
        {
            // The wrapped icon is moved down by half the extra height, so the added space is split
            // above and below it; with extra height 5 it moves down 2, leaving 3 below.
            g.translate(0, mExtraHeight / 2);
            mRealIcon.paintIcon(c, g, x, y);
            // Translating back by the same amount undoes the shift, so later painting with g is
            // not offset.
            g.translate(0, -mExtraHeight / 2);
        }
    }


}
