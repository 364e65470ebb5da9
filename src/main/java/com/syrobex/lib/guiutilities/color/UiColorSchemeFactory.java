/*
 * Builds UiColorScheme instances from three colors; the anonymous class captures the arguments and
 * returns each one as given, null included.
 */
package com.syrobex.lib.guiutilities.color;

import java.awt.Color;

public class UiColorSchemeFactory
{
   private UiColorSchemeFactory()
   {
      // static only
   }

   public static UiColorScheme createScheme(final Color foregroundColor, final Color backgroundColor, final Color borderColor)
   {
      return new UiColorScheme() {
         public Color getBackgroundColor()
         {
            return backgroundColor;
         }

         public Color getBorderColor()
         {
            return borderColor;
         }

         public Color getForegroundColor()
         {
            return foregroundColor;
         }
      };
   }
}
