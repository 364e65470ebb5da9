/*
 * Static loaders that resolve image file names against one fixed resource folder and pass the
 * lookup to GuiCacheUtils.
 */
package com.syrobex.rwl.util.ui;

import com.syrobex.lib.desktoputilities.util.ui.GuiCacheUtils;

import javax.swing.ImageIcon;

public final class GuiCache
{
	public static final String IMAGE_PATH = "/com/syrobex/rwl/resources/images/";

	private GuiCache()
	{
		// private
	}

	public static ImageIcon loadImage(String fileName)
	{
		return GuiCacheUtils.loadImage(fileName, IMAGE_PATH);
	}

	/**
	 * Same lookup as above, but it also passes a nominal width and height to GuiCacheUtils.
	 */
	public static ImageIcon loadImage(String fileName, int nominalWidth, int nominalHeight)
	{
		return GuiCacheUtils.loadImage(fileName, IMAGE_PATH, nominalWidth, nominalHeight);
	}
}
