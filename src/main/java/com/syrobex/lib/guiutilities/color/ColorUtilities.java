/*
 * Converts colors to and from comma-separated text and supplies common default colors.
 */
package com.syrobex.lib.guiutilities.color;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public final class ColorUtilities
{
   /**
    * Alpha 0 makes it fully see-through whatever its RGB values.
    */
   public static final Color TRANSPARENT_COLOR = new Color(0,0,0, 0);

   private ColorUtilities(){}

   public static Color getBackgroundColor()
   {
      // Reads the look and feel's panel background at call time.
      return (new JPanel().getBackground());
   }

   public static Color parseColor(String color) throws ColorFormatException
   {
      try
      {
         String red, green, blue, alpha;

         // "255, 128, 0" gives the opaque Color(255,128,0); a fourth token such as 40 sets alpha
         // 40; tokens past the fourth are ignored.
         StringTokenizer st = new StringTokenizer(color, ",");

         red = st.nextToken().trim();
         green = st.nextToken().trim();
         blue = st.nextToken().trim();
         if (st.hasMoreTokens())
         {
            alpha = st.nextToken().trim();
            return new Color((int) Long.parseLong(red), (int) Long.parseLong(green), (int) Long.parseLong(blue), (int) Long.parseLong(alpha));
         }
         else
         {
            return new Color((int) Long.parseLong(red), (int) Long.parseLong(green), (int) Long.parseLong(blue));
         }
      }
      catch (Exception e)
      {
         // Any failure is wrapped: null input, fewer than three tokens, non-numbers, or values
         // outside 0 to 255 that Color rejects.
         throw new ColorFormatException(color + " is not in a the right format \\d{1,3},\\d{1,3}\\d{1,3}",e);
      }
   }

   public static String encodeColor(Color color)
   {
      // Alpha is not written, so parsing this text back yields an opaque color.
      return (color.getRed()+","+color.getGreen()+","+color.getBlue());
   }
}
