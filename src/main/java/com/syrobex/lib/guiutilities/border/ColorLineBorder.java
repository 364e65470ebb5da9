/*
 * A line border whose color can be read and changed after creation through Colored, by writing
 * LineBorder's protected lineColor field.
 */
package com.syrobex.lib.guiutilities.border;

import com.syrobex.lib.guiutilities.color.Colored;

import java.awt.Color;

import javax.swing.border.LineBorder;

public class ColorLineBorder extends LineBorder implements Colored
{
   public ColorLineBorder(final Color color)
   {
      // Default thickness is 1 pixel.
      this(color, 1);
   }

   public ColorLineBorder(final Color color, final int thickness)
   {
      super(color, thickness);
   }

   public Color getColor()
   {
      return lineColor;
   }

   public void setColor(final Color color)
   {
      lineColor = color;
   }
}
