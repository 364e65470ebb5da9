/*
 * Loads Swing ImageIcons from the fixed IMAGE_PATH classpath folder through GuiCacheUtils,
 * optionally scaled to a width and height; the class cannot be instantiated.
 */
package com.syrobex.twl.util;

import com.syrobex.lib.desktoputilities.util.ui.GuiCacheUtils;

import javax.swing.ImageIcon;

public final class GuiCache {

    public static final String IMAGE_PATH = "/com/syrobex/twl/resources/images/";

    private GuiCache() {
    }

    public static ImageIcon loadImage(final String key) {
        return GuiCacheUtils.loadImage(key, IMAGE_PATH);
    }

    public static ImageIcon loadImage(final String key, final int width, final int height) {
        return GuiCacheUtils.loadImage(key, IMAGE_PATH, width, height);
    }
}
