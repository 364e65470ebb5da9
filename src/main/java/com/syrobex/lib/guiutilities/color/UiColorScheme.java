/*
 * Groups the foreground, background and border colors for one piece of UI.
 */
package com.syrobex.lib.guiutilities.color;

import java.awt.Color;

public interface UiColorScheme
{
   public Color getForegroundColor();

   public Color getBackgroundColor();

   public Color getBorderColor();
}
