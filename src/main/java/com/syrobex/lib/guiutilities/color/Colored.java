/*
 * Lets a color be read and replaced after creation, as the border classes do.
 */
package com.syrobex.lib.guiutilities.color;

import java.awt.Color;

public interface Colored
{
   public void setColor(Color color);
   public Color getColor();
}
