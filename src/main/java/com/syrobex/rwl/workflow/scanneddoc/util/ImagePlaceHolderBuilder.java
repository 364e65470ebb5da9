/*
 * Builds two fixed in-memory images once, when the class is initialised, and hands back the same
 * instances on every call. The placeholder is a 100 by 100 off-screen rendering of a black panel
 * crossed by a gray diagonal. The warning image is a 320 by 400 dark gray canvas with a loaded
 * icon drawn centered at one fifth of the canvas width.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.rwl.util.ui.GuiCache;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class ImagePlaceHolderBuilder {

   /**
    * Every caller shares this instance, so drawing into a returned image changes what all later
    * callers see.
    */
   private static final BufferedImage PLACE_HOLDER_IMAGE = RenderingUtilities
         .renderOffScreen(new JPanel() {
            {
               setBackground(Color.black);
            }

            @Override
            public void paintComponent(Graphics graphics) {
               super.paintComponent(graphics);

               Graphics2D g2 = (Graphics2D) graphics;
               g2.setStroke(new BasicStroke(1.0f));
               g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

               g2.setColor(Color.GRAY);
               // The line runs from the top-left corner to the bottom-right corner of the panel at
               // its render size.
               g2.drawLine(0, 0, getWidth(), getHeight());
            }
         }, 100, 100);

   private static final BufferedImage WARNING_IMAGE = render(GuiCache.loadImage("warning_128x128.png"), 320, 400);

   public static BufferedImage getPlaceHolderImage() {
      return PLACE_HOLDER_IMAGE;
   }

   public static BufferedImage getWarningImage() {
      return WARNING_IMAGE;
   }

   private static BufferedImage render(ImageIcon imageIcon, int width, int height) {
      BufferedImage bufferedImage = RenderingUtilities.createCompatibleImage(width, height);
      Graphics2D g2d = bufferedImage.createGraphics();

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

      // clearRect fills with the background colour, not the current colour, so the canvas becomes
      // dark gray.
      g2d.setBackground(Color.GRAY.darker());
      g2d.setColor(Color.BLACK);
      g2d.clearRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());

      renderIcon(bufferedImage, imageIcon, g2d, true);

      return bufferedImage;
   }

   private static void renderIcon(
         BufferedImage bufferedImage,
         ImageIcon imageIcon,
         Graphics2D g2d,
         boolean centered) {
      // The icon keeps its aspect ratio: for a 320-wide canvas and a 100 by 50 icon, width is 64,
      // height is 64 / 2.0 = 32, x is 160 - 32 = 128, and when centered y is 200 - 16 = 184.
      int iconWidth = bufferedImage.getWidth() / 5;
      int iconHeight = (int) (iconWidth / ((double) imageIcon.getIconWidth() / imageIcon.getIconHeight()));
      int x = bufferedImage.getWidth() / 2 - iconWidth / 2;
      int y;
      if (centered) {
         y = bufferedImage.getHeight() / 2 - iconHeight / 2;
      } else {
         // When not centered, the icon's middle sits a quarter of the way down; the only call in
         // this class passes true.
         y = bufferedImage.getHeight() / 4 - iconHeight / 2;
      }
      g2d.drawImage(imageIcon.getImage(), x, y, iconWidth, iconHeight, null);
   }
}
