package GuiUtilities.Util;

import GuiUtilities.Icon.IconCache;

import java.awt.Dimension;

import javax.swing.ImageIcon;

//-----------------------------------------------------------------------------
/**
 * This class represents a status messages with an optional icon.
 */
//-----------------------------------------------------------------------------
public class StatusMessage
{
    //
    // Members
    //

    /**
     * The actual status message to display.
     */
    private final String mStatus;

    /**
     * The icon associated with this status message.
     */
    private final ImageIcon mImageIcon;

    /**
     * Used by this class to map resource locations to image icons.
     */
    private static IconCache mIconCache = new IconCache();

    //
    // Constructors
    //

    //-------------------------------------------------------------------------
    /**
     * Constructor that creates a status message with no icon.
     * @param   status The status message.
     */
    //-------------------------------------------------------------------------
    public StatusMessage(String status)
    {
        // A null path means loadIcon returns null, so this message has no icon.
        this(status, null, null);
    }

    //-------------------------------------------------------------------------
    /**
     * Constructor that creates a status message with the given text and default-sized image icon.
     * @param status     The status message.
     * @param iconPath   Path to the icon to use. This parameter can be null.
     */
    //-------------------------------------------------------------------------
    public StatusMessage(String status, String iconPath)
    {
        this(status, iconPath, null);
    }

    //-------------------------------------------------------------------------
    /**
     * Constructor that creates a status message with the given text and ImageIcon. A null
     * icon can be provided if no icon is to be associated with this status message.
     * @param   status The status message.
     * @param   imageIcon An ImageIcon.
     */
    //-------------------------------------------------------------------------
    public StatusMessage(String status, ImageIcon imageIcon)
    {
        // The icon is stored as given and the cache is not used, so a caller's icon is kept as is.
        mStatus = status;
        mImageIcon = imageIcon;
    }

    //-------------------------------------------------------------------------
    /**
     * Constructor that creates a status message with the given text and image icon.
     * A null iconPath produces no icon. A null iconSize uses the default icon size.
     * @param status    The status message.
     * @param iconPath  Path to the icon to use. This parameter can be be null.
     * @param iconSize  The icon size.
     */
    //-------------------------------------------------------------------------
    public StatusMessage(String status, String iconPath, Dimension iconSize)
    {
        mStatus = status;
        mImageIcon = loadIcon(iconPath, iconSize);
    }

    //
    // Accessors
    //

    //-------------------------------------------------------------------------
    /**
     * Returns the icon associated with this status message. If null was passed into the
     * constructor as the image path, then this method returns null.
     * @return  ImageIcon associated with this message.
     */
    //-------------------------------------------------------------------------
    public ImageIcon getIcon()
    {
        return mImageIcon;
    }

    //-------------------------------------------------------------------------
    /**
     * Loads an icon of the given size from the given path. If the path is null, null is returned.
     * If the icon size is null, the default size is used.
     * @param iconPath  The path to the icon.
     * @param iconSize The icon size.
     * @return The icon.
     */
    //-------------------------------------------------------------------------
    private static ImageIcon loadIcon(String iconPath, Dimension iconSize)
    {
        if (iconPath != null)
        {
            if (iconSize == null)
            {
                // All instances share one static cache.
                return mIconCache.getImageIcon(iconPath);
            }
            else
            {
                // Only the width and height of the Dimension are read; the Dimension itself is not
                // stored.
                return mIconCache.getImageIcon(iconPath, iconSize.width, iconSize.height);
            }
        }
        return null;
    }

    //
    // Methods
    //

    //-------------------------------------------------------------------------
    /**
     * Returns the status message portion of this status message.
     * @return Status message.
     */
    //-------------------------------------------------------------------------
    public String getStatus()
    {
        return mStatus;
    }

    //-------------------------------------------------------------------------
    /*
     * @see java.lang.Object#toString()
     */
    //-------------------------------------------------------------------------
    public String toString()
    {
        // Returns the status text so the message shows as plain text in lists and combo boxes; a
        // null status gives null.
        return mStatus;
    }
}
