/*
 * A titled border whose line and title text share one color, kept in step by setColor. The frame
 * is a compound border: an empty outer border, the colored line, then 2 pixels of padding on every
 * side.
 */
package com.syrobex.lib.guiutilities.border;

import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.lib.guiutilities.color.Colored;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class ColorTitledBorder extends TitledBorder implements Colored
{
   private ColorLineBorder mColorLineBorder;

   private static final Font TITLE_FONT = FontConstants.MEDIUM_FONT.deriveFont(Font.BOLD);

   public ColorTitledBorder(final Color color, final String title)
   {
      this(color, title, TITLE_FONT, TitledBorder.TOP);
   }

   public ColorTitledBorder(final Color color, final String title, final Font font, final int titlePosition)
   {
      super(title);

      setTitlePosition(titlePosition);
      setTitleFont(font);

      mColorLineBorder = new ColorLineBorder(color);
      // Title and line start with the same color.
      super.titleColor = color;

      setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(
               BorderFactory.createEmptyBorder(),
               mColorLineBorder),
            BorderFactory.createEmptyBorder(2, 2, 2, 2)));
   }

   public Color getColor()
   {
      return mColorLineBorder.getColor();
   }

   public void setColor(final Color color)
   {
      mColorLineBorder.setColor(color);
      // Both are updated together so the title never keeps the old color; nothing here repaints,
      // so the host component must repaint to show it.
      super.titleColor = color;
   }
}
