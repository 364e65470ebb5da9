/*
 * An immutable pair of foreground and background colors; the no-argument constructor leaves both
 * null, so callers must allow for null.
 */
package com.syrobex.lib.guiutilities.color;

import java.awt.Color;

public class HighlightColor
{
   private final Color mForegroundColor;
   private final Color mBackgroundColor;

   public HighlightColor(final Color foregroundColor, final Color backgroundColor)
   {
      mForegroundColor = foregroundColor;
      mBackgroundColor = backgroundColor;
   }

   public HighlightColor()
   {
      this(null, null);
   }

   public Color getForegroundColor()
   {
      return mForegroundColor;
   }

   public Color getBackgroundColor()
   {
      return mBackgroundColor;
   }
}
