package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.RenderableObjectRenderer;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Measurement layer that holds a list of RenderableObject instances and draws them together
 * through RenderableObjectRenderer. It has no control points or results, reports itself as never
 * complete or usable, and rejects moveTo; reset and recalculate do nothing. Each draw records the
 * viewport and refreshes the bounding boxes, and isOnOutline relies on that recorded viewport.
 * Copies made by copy and measure get a new list that holds the same renderable references.
 */
public class RenderableLayer extends Measurement {
   private final List renderables = Lists.newArrayList();
   /**
    * The flag alone does not make the layer selectable; isSelectable also requires every
    * renderable to allow selection.
    */
   private final boolean selectable;
   private final List boundingBoxes = Lists.newArrayList();
   /**
    * Null until the first draw, and isOnOutline returns false while it is null; the copy
    * constructor does not copy it.
    */
   private ImageViewTransform viewport;

   public RenderableLayer(Coordinate4D position) {
      this(position, false);
   }

   public RenderableLayer(Coordinate4D position, boolean selectable) {
      this.setAnchorPosition(position);
      this.setVisible(true);
      this.selectable = selectable;
   }

   public RenderableLayer(RenderableLayer renderableLayer) {
      super(renderableLayer);
      this.addRenderables(renderableLayer.renderables);
      // The copy takes the source's isSelectable result, not its raw flag. If a selectable layer
      // holds an object whose mayBeSelected is false, its copy stays unselectable for good,
      // because the flag is final.
      this.selectable = renderableLayer.isSelectable();
   }

   public void addRenderable(RenderableObject renderable) {
      this.renderables.add(renderable);
   }

   public void addRenderables(Collection renderables) {
      this.renderables.addAll(renderables);
   }

   public List getRenderables() {
      return CollectionUtilities.finalList(this.renderables);
   }

   @Override
   public boolean isSelectable() {
      // An empty list with the flag set counts as selectable; a single object that refuses
      // selection makes the whole layer unselectable.
      if(!this.selectable) {
         return false;
      } else {
         Iterator iterator = this.renderables.iterator();

         RenderableObject object;
         do {
            if(!iterator.hasNext()) {
               return true;
            }

            object = (RenderableObject)iterator.next();
         } while(object.mayBeSelected());

         return false;
      }
   }

   @Override
   public void moveTo(Coordinate4D position) {
      throw new IllegalStateException("Cannot add new points to a RenderableLayer");
   }

   @Override
   public RenderableLayer measure(Graphics2D g, ImageViewTransform transform) {
      return new RenderableLayer(this);
   }

   @Override
   public void draw(Graphics2D g, ImageViewTransform viewport) {
      // The viewport is stored on each draw, so later hit tests use the transform from the most
      // recent draw.
      this.updateBoundingBoxes(g, viewport);
      this.viewport = viewport;
      this.setupGraphics(g);
      RenderableObjectRenderer.drawRenderableObjects(g, this.renderables, viewport.getConverter());
   }

   private void updateBoundingBoxes(Graphics2D g, ImageViewTransform transform) {
      // The boxes are gathered in a temporary list and kept only if every renderable returns one;
      // a single null leaves the list empty.
      this.boundingBoxes.clear();
      List list = Lists.newArrayList();
      Iterator iterator = this.renderables.iterator();

      while(iterator.hasNext()) {
         RenderableObject object = (RenderableObject)iterator.next();
         Rectangle boundingBox = object.getBoundingBox(g, transform.getConverter());
         if(boundingBox == null) {
            return;
         }

         list.add(boundingBox);
      }

      this.boundingBoxes.addAll(list);
   }

   @Override
   public Rectangle getBounds(Graphics2D g, ImageViewTransform transform) {
      // The layer claims the whole panel, from the origin to the panel size, not just the area of
      // its objects.
      Dimension dimension = transform.getPanelSize();
      return new Rectangle(0, 0, (int)dimension.getWidth(), (int)dimension.getHeight());
   }

   @Override
   public Coordinate4D getPositionOf(EditModeItem hitResult) {
      return this.getPosition();
   }

   @Override
   public EditModeItem getControlPoint(int index) {
      throw new ArrayIndexOutOfBoundsException("No control points for RenderableLayer: index " + index + " is not valid");
   }

   @Override
   public int getControlPointCount() {
      return 0;
   }

   @Override
   public int getResultCount() {
      return 0;
   }

   @Override
   public String getResultName(int index) {
      throw new ArrayIndexOutOfBoundsException("No results for RenderableLayer: index " + index + " is not valid");
   }

   @Override
   public String getResultUnit(int index) {
      throw new ArrayIndexOutOfBoundsException("No results for RenderableLayer: index " + index + " is not valid");
   }

   @Override
   public double getResultValue(int index) {
      throw new ArrayIndexOutOfBoundsException("No results for RenderableLayer: index " + index + " is not valid");
   }

   @Override
   public Coordinate4D projectPosition(Coordinate4D position) {
      return this.getPosition();
   }

   @Override
   public boolean isComplete() {
      return false;
   }

   @Override
   public EditModeItem locatePoint(Coordinate4D position, double tolerance) {
      // A selected layer offers no control point; otherwise the base class decides.
      return this.isSelected()?NO_CONTROL_POINT:super.locatePoint(position, tolerance);
   }

   @Override
   public boolean isOnOutline(Coordinate4D position, double tolerance) {
      if(this.isSelectable() && this.viewport != null) {
         // Hit testing happens on screen: the world position is converted with the recorded
         // viewport and each object is checked at a fixed distance of 10.0. The first match
         // returns true.
         Point2D screenPoint = this.viewport.worldToScreen(position);
         Iterator iterator = this.renderables.iterator();

         RenderableObject object;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            object = (RenderableObject)iterator.next();
         } while(!object.isOverOutline(this.viewport.getConverter(), screenPoint, 10.0D));

         return true;
      } else {
         return false;
      }
   }

   @Override
   public Measurement copy() {
      return new RenderableLayer(this);
   }

   @Override
   public boolean isUsable() {
      return false;
   }

   /**
    * This override leaves the position unchanged; the constructor sets it through setAnchorPosition.
    */
   @Override
   public void setPosition(Coordinate4D position) {
   }

   @Override
   public void reset() {
   }

   @Override
   public void recalculate() {
   }

   @Override
   public String getName() {
      return "Renderable Layer";
   }
}
