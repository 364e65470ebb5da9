/*
 * Draws a frame with a colored outer line, a title inside it and 4 pixels of padding before the
 * content; setColor recolors line and title together. The inner ColorTitledBorder has its own line
 * replaced by an empty border, so only one line is drawn.
 */
package com.syrobex.lib.guiutilities.border;

import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.lib.guiutilities.color.Colored;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class EdgeColorTitledBorder extends CompoundBorder implements Colored
{
   private static final Font TITLE_FONT = FontConstants.LARGE_FONT.deriveFont(Font.BOLD);
   private final static int INNER_BORDER_INSET = 4;

   private ColorTitledBorder mTitledBorder;
   private ColorLineBorder mLineBorder;

   public EdgeColorTitledBorder(final Color color, final String title)
   {
      // BELOW_TOP places the title under the top line, inside the frame.
      this(color, title, TITLE_FONT, TitledBorder.BELOW_TOP);
   }

   public EdgeColorTitledBorder(final Color color, final String title, final Font font, final int titlePosition)
   {
      super();
      mTitledBorder = new ColorTitledBorder(color, title, font, titlePosition);
      mTitledBorder.setBorder(BorderFactory.createEmptyBorder());

      mLineBorder = new ColorLineBorder(color);
      // CompoundBorder's protected fields are set directly because the no-argument super
      // constructor leaves both null.
      outsideBorder = mLineBorder;
      insideBorder =
            BorderFactory.createCompoundBorder(
               mTitledBorder,
               createInnerBorder());
   }

   private static Border createInnerBorder()
   {
      return BorderFactory.createEmptyBorder(INNER_BORDER_INSET, INNER_BORDER_INSET, INNER_BORDER_INSET, INNER_BORDER_INSET);
   }

   public Color getColor()
   {
      return mLineBorder.getColor();
   }

   public void setColor(final Color color)
   {
      mLineBorder.setColor(color);
      // Line and title must get the same color to stay matched.
      mTitledBorder.setColor(color);
   }
}
