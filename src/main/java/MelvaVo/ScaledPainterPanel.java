/*
 * A Swing panel that hands its painting to a replaceable StepRenderable, giving it the area inside
 * the borders and a fixed scale factor, ScaleFactor.ONE unless another is passed.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JPanel;

public class ScaledPainterPanel extends JPanel {

   private StepRenderable painter;
   private final ScaleFactor scaleFactor;

   public ScaledPainterPanel(StepRenderable painter) {
      this(painter, ScaleFactor.ONE);
   }

   public ScaledPainterPanel(StepRenderable painter, ScaleFactor scaleFactor) {
      setPainter(painter);
      this.scaleFactor = scaleFactor;
   }

   /**
    * Only stores the reference; the change shows on the next repaint, and a null painter leaves
    * just the background painted.
    */
   public void setPainter(StepRenderable painter) {
      this.painter = painter;
   }

   @Override
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (painter != null) {
         // Works on a copy so the translate does not carry over into the Graphics that Swing
         // reuses for borders and children; the copy is disposed after painting.
         Graphics2D g2 = (Graphics2D) g.create();

         Insets insets = getInsets();
         // Example: a 200×100 panel with 5-pixel insets on every side gives the painter 190×90,
         // with its origin moved to (5, 5).
         int w = getWidth() - insets.left - insets.right;
         int h = getHeight() - insets.top - insets.bottom;
         g2.translate(insets.left, insets.top);
         painter.paint(g2, w, h, scaleFactor);
         g2.dispose();
      }
   }
}
