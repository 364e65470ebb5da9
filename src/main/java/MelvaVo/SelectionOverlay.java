/*
 * Overlay that paints a framed preview of another stack position inside a rectangle of an image
 * view. setSelection stores the position and rectangle without repainting, so refresh must follow
 * it. reset clears the rectangle, after which paintOverlay draws nothing.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SelectionOverlay implements AttachableOverlay {

   private final ImageView imageView;

   private Rectangle bounds;

   private StackPositionIndex position;

   @Override
   public void onSelected(HelpSource annotation) {
   }

   @Override
   public void onDeselected(HelpSource annotation) {
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   public SelectionOverlay(ImageView imageView) {
      this.imageView = imageView;
   }

   @Override
   public Rectangle getRectangle(ImageViewTransform viewTransform) {
      return null;
   }

   @Override
   public Rectangle computeBounds(Graphics2D grphcs, ImageViewTransform viewTransform) {
      return null;
   }

   @Override
   public void paintOverlay(Graphics2D g2, ImageViewTransform viewTransform) {
      if (this.bounds == null) {
         return;
      }

      // The preview works on a copy of the view's viewport, with the sort order set again from the
      // source.
      RenderContext source = this.imageView.getViewport();
      RenderContext viewport = source.copy();
      viewport.setSortOrder(source.getSortOrder());
      ImageViewport viewState = new ImageViewport(viewport, this.position);
      // The created graphics is clipped to the rectangle and its origin moved to the rectangle's
      // corner, so drawing at 0,0 lands at bounds.x, bounds.y.
      Graphics2D g3 = (Graphics2D) g2
              .create(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
      try {
         Dimension dim = new Dimension(this.bounds.width, this.bounds.height);
         // The preview uses the rectangle's size and the view's current relative zoom, with fast
         // interpolation.
         viewState.setPanelSize(dim);
         viewState.setRelativeZoom(this.imageView.getRenderContext().getRelativeZoom());
         viewState.setInterpolationFast();
         viewState.renderImage(g3, dim);
         viewState.getOverlayRenderer().draw(g3);
         g3.setColor(SelectionOutlinePainter.HIGHLIGHT_COLOR);
         // Subtracting one keeps the outline inside the clip; a 40 by 30 rectangle gets an outline
         // from 0,0 to 39,29.
         g3.drawRect(0, 0, this.bounds.width - 1, this.bounds.height - 1);
      } finally {
         g3.dispose();
      }

      // A new ImageViewport is built on every paint, so its renderer is closed each time.
      viewState.closeRenderer();
      viewState = null;
   }

   public void setSelection(StackPositionIndex selectionModel, Rectangle selectionIndex) {
      this.position = selectionModel;
      this.bounds = selectionIndex;
   }

   public void refresh() {
      this.imageView.repaint();
   }

   public void reset() {
      this.bounds = null;
      this.imageView.repaint();
   }
}
