package com.syrobex.lib.desktoputilities.util.ui;

import GuiUtilities.Icon.IconCache;

import javax.swing.ImageIcon;

/**
 * Loads the icons of a resource folder once and shares them.
 */
public final class GuiCacheUtils
{
	/**
	 * One cache serves every folder; its key is the full path, folder plus file name.
	 */
	private static final IconCache ICONS = new IconCache();

	private GuiCacheUtils()
	{
		// utility class
	}

	/**
	 * @return the icon, or null if the folder has no such image
	 */
	public static ImageIcon loadImage(String fileName, String imagePath)
	{
		// The folder and the file name are joined with no separator, so imagePath must end in "/".
		return ICONS.getImageIcon(imagePath + fileName);
	}

	/**
	 * @return the icon painted at the given size, or null if the folder has no such image
	 */
	public static ImageIcon loadImage(String fileName, String imagePath, int width, int height)
	{
		// Same path rule as loadImage(String, String); the icon comes back at width by height.
		return ICONS.getImageIcon(imagePath + fileName, width, height);
	}
}
