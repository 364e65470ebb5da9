/*
 * One method that supplies a color to whoever asks for it.
 */
package com.syrobex.lib.guiutilities.color;

import java.awt.Color;

public interface ColorProvider
{
   public Color getColor();
}
