/*
 * Paints a string centred in a w by h area, using fixed colours and a font scaled by the given
 * ScaleFactor. The constructors chain down to the four-argument one. By default the foreground
 * comes from the UIManager's Label.foreground, and the background is opaque black or the default
 * JPanel background.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class TextLabel implements StepRenderable
{
   private final String text;
   private final Color foreground;
   private final Color background;
   /**
    * Not final: a null font is replaced on first paint by the graphics' font, and that font is
    * kept for later paints.
    */
   private Font font;

   public TextLabel(String text)
   {
      this(text, true);
   }

   public TextLabel(String text, boolean blackBackground)
   {
      this(text, null, blackBackground);
   }

   public TextLabel(String text, Font font, boolean blackBackground)
   {
      // The flag picks opaque black or the background of a new default JPanel.
      this(text, UIManager.getColor("Label.foreground"),
            blackBackground ? new Color(0, 0, 0, 255) : new JPanel().getBackground(),
            font);
   }

   public TextLabel(String text, Color foreground, Color background, Font font)
   {
      this.text = text;
      this.foreground = foreground;
      this.background = background;
      this.font = font;
   }

   @Override
   public void paint(Graphics2D g, int w, int h, ScaleFactor factor)
   {
      // Drawing happens on a copy, so the background change does not reach the caller's
      // Graphics2D. The copy is disposed after drawing.
      Graphics2D g2 = (Graphics2D) g.create();
      
      if (font == null) font = g2.getFont();
      // The font is scaled from the stored font's size on each paint and the stored font is not
      // replaced, so scaling does not build up across paints.
      Font curFont = font.deriveFont(factor.scaleFontSize(font.getSize()));
      g2.setBackground(background);
      GuiUtilities.drawCenteredText(text, curFont, foreground, w, h, g2);
      g2.dispose();
   }
}
