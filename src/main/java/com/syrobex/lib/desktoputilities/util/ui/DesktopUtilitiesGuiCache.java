/*
 * Loads icons from the library's image folder by delegating to GuiCacheUtils, either as they are
 * or with a given width and height.
 */
package com.syrobex.lib.desktoputilities.util.ui;

import javax.swing.ImageIcon;

/**
 * The icons of the desktop utilities.
 */
public final class DesktopUtilitiesGuiCache
{
	public static final String IMAGE_PATH = "/com/syrobex/lib/desktoputilities/resources/images/";

	private DesktopUtilitiesGuiCache()
	{
		// private
	}

	public static ImageIcon loadImage(String fileName)
	{
		return GuiCacheUtils.loadImage(fileName, IMAGE_PATH);
	}

	public static ImageIcon loadImage(String fileName, int width, int height)
	{
		return GuiCacheUtils.loadImage(fileName, IMAGE_PATH, width, height);
	}
}
