/*
 * Interactive ellipse markup stored as a centre plus two axis vectors, with nine handles at fixed
 * multiples of those axes. Handle world positions come from pointAt, which measurement, projection
 * and editing share. setPosition dispatches on the active control point: edge handles rotate both
 * axes, corner handles rescale them while keeping the opposite corner fixed, and the centre or
 * outline moves the whole shape. Drawing builds a renderable ellipse in slice coordinates and,
 * when the markup is selected, paints the handles in a frame rotated to the east axis. It reports
 * no measurement results and never counts as complete.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.renderableobject.Ellipse;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class EllipseMarkup extends Measurement {

   public static final String DISPLAY_NAME = "Elliptical Markup Component";

   public static final double HANDLE_SCALE = 2.0D;

   /**
    * Each handle's two offsets are multiples of axis1 and axis2 from the centre, so NORTH sits at
    * centre + axis2 and EAST at centre + axis1. The edge handles rotate, the corner handles
    * reshape, and CENTRE translates.
    */
   public static final EditModeItem NORTH = new OffsetDescriptor("north", EditModeItem.ROTATE, 0.0D, 1.0D);

   public static final EditModeItem EAST = new OffsetDescriptor("east", EditModeItem.ROTATE, 1.0D, 0.0D);

   public static final EditModeItem SOUTH = new OffsetDescriptor("south", EditModeItem.ROTATE, 0.0D, -1.0D);

   public static final EditModeItem WEST = new OffsetDescriptor("west", EditModeItem.ROTATE, -1.0D, 0.0D);

   public static final EditModeItem NORTH_EAST = new OffsetDescriptor("north-east", EditModeItem.RESHAPE, 1.0D, 1.0D);

   public static final EditModeItem SOUTH_EAST = new OffsetDescriptor("south-east", EditModeItem.RESHAPE, 1.0D, -1.0D);

   public static final EditModeItem SOUTH_WEST = new OffsetDescriptor("south-west", EditModeItem.RESHAPE, -1.0D, -1.0D);

   public static final EditModeItem NORTH_WEST = new OffsetDescriptor("north-west", EditModeItem.RESHAPE, -1.0D, 1.0D);

   public static final EditModeItem CENTRE = new OffsetDescriptor("centre", EditModeItem.TRANSLATE, 0.0D, 0.0D);

   /**
    * This order sets the index that getControlPoint and drawHandles use while the markup is
    * selected.
    */
   private static final EditModeItem[] HANDLES = {
      CENTRE,
      NORTH_EAST,
      SOUTH_EAST,
      SOUTH_WEST,
      NORTH_WEST,
      NORTH,
      EAST,
      SOUTH,
      WEST};

   /**
    * End holds the centre, start holds the axis1 vector and control holds the axis2 vector;
    * pointAt adds both vectors, scaled, to the end point.
    */
   private final ThreePointSegment ellipseGeometry;

   /**
    * Smallest axis length that resizeAlongAxis lets a corner drag produce.
    */
   private double minimumSize;

   private Rectangle2D fontBounds;

   public EllipseMarkup(Coordinate4D position, Coordinate4D firstAxis, Coordinate4D secondAxis,
      double minimumSize, boolean visible) {
      // The null check in setAnchorPosition lets this call run before the geometry exists. The geometry
      // is then created with the same point as its centre.
      setAnchorPosition(position);
      ellipseGeometry = new ThreePointSegment(position, firstAxis, secondAxis);
      fontBounds = new Rectangle();
      this.minimumSize = minimumSize;
      // With SOUTH_EAST active, the first moveTo on an invisible markup goes through
      // resizeAlongAxis before the active item switches to the outline.
      setActiveControlPoint(SOUTH_EAST);
      setVisible(visible);
   }

   public EllipseMarkup(EllipseMarkup source) {
      super(source);
      // The argument order matches the first constructor: centre, axis1, axis2.
      ellipseGeometry = new ThreePointSegment(source.ellipseGeometry.getEnd(), source.ellipseGeometry.getStart(),
            source.ellipseGeometry.getControl());
      minimumSize = source.minimumSize;
      fontBounds = Measurement.copyRectangle(source.fontBounds);
   }

   @Override
   public void moveTo(Coordinate4D point) {
      // A markup can only be placed once; after it becomes visible, further calls fail.
      if (isVisible()) {
         throw new IllegalStateException("Cannot add new points once the tool is complete");
      }

      setPosition(point);
      setVisible(true);
      setActiveControlPoint(TOOL_OUTLINE);
   }

   @Override
   public RenderableLayer measure(Graphics2D gr, ImageViewTransform as) {
      RenderableLayer layer = new RenderableLayer(getPosition());
      layer.addRenderable(createEllipse(as));
      layer.setSelected(isSelected());
      layer.setHighlighted(isHighlighted());
      return layer;
   }

   private RenderableObject createEllipse(ImageViewTransform as) {
      // The ellipse is defined by its centre and the two axis endpoints, EAST at +axis1 and NORTH
      // at +axis2, mapped into slice coordinates.
      Point2D centre = as.worldToSlice(getPositionOf(CENTRE));
      Point2D north = as.worldToSlice(getPositionOf(NORTH));
      Point2D east = as.worldToSlice(getPositionOf(EAST));
      return new Ellipse(centre, north, east);
   }

   @Override
   public void draw(Graphics2D gr, ImageViewTransform as) {
      // The font bounds are refreshed before drawing so they match the font currently set on the
      // graphics.
      updateFontBounds(gr);
      setupGraphics(gr);
      measure(gr, as).draw(gr, as);
      // Handles are painted only for a selected markup; otherwise only the outline is drawn.
      if (isSelected()) {
         drawRotated(gr, as);
      }
   }

   public void drawRotated(Graphics2D gr, ImageViewTransform as) {
      setPaintFor(gr, getActiveControlPoint());
      Point2D centre = as.worldToScreen(getPositionOf(CENTRE));
      Point2D north = as.worldToScreen(getPositionOf(NORTH));
      Point2D east = as.worldToScreen(getPositionOf(EAST));
      // The rotation is about the screen centre by the angle of the east axis, so in the rotated
      // frame the handles can be laid out along plain x and y.
      AffineTransform eHat = AngleUtilities.createRotationTransform(centre, AngleUtilities.angleBetween(centre,
            east));

      Point2D ePrime;
      Point2D nPrime;
      try {
         ePrime = eHat.inverseTransform(east, null);
         nPrime = eHat.inverseTransform(north, null);
      } catch (NoninvertibleTransformException e) {
         throw new IllegalStateException("Error inverting rotation transform: " + e);
      }
      double ellWidth = ePrime.distance(0.0D, 0.0D);
      double ellHeight = nPrime.distance(0.0D, 0.0D);
      // The distances have no sign, so each one is negated when its mapped point lies on the
      // negative side, which keeps the handles on the correct side when an axis is flipped.
      if (ePrime.getX() < 0.0D) {
         ellWidth = -ellWidth;
      }
      if (nPrime.getY() < 0.0D) {
         ellHeight = -ellHeight;
      }
      // The caller's transform is saved and restored so that later painting is not rotated.
      AffineTransform saveTransform = gr.getTransform();
      gr.transform(eHat);
      drawHandles(gr, ellWidth, ellHeight);
      gr.setTransform(saveTransform);
   }

   private void drawHandles(Graphics2D gr, double ellWidth, double ellHeight) {
      float lineWidth = Measurement.getScaledLineWidth(gr);
      // When the markup is not selected, this count is 1 and only CENTRE is drawn, at the origin
      // of the rotated frame.
      int count = getControlPointCount();

      for (int i = 0; i < count; i++) {
         OffsetDescriptor handle = (OffsetDescriptor) getControlPoint(i);
         // Each handle is a square at its offset times the on-screen half-width and half-height;
         // for example, NORTH_EAST lands at (ellWidth, ellHeight).
         GraphicsUtilities.fillSquare(gr, handle.getOffsetX() * ellWidth, handle.getOffsetY() * ellHeight,
            getHandleSize(lineWidth));
      }
   }

   public Coordinate4D getAxis1() {
      return ellipseGeometry.getStart();
   }

   public Coordinate4D getAxis2() {
      return ellipseGeometry.getControl();
   }

   @Override
   public Rectangle getBounds(Graphics2D gr, ImageViewTransform as) {
      Rectangle bounds = createEllipse(as).getBoundingBox(gr, as.getConverter());
      // The handle size is truncated to an int, and one extra pixel is added on each side; for
      // example, a size of 4.7 widens the box by 5 pixels per side so handles at the edge stay
      // inside the repaint area.
      int grow = (int) getHandleSize(getScaledLineWidth(gr));
      bounds.grow(1 + grow, 1 + grow);
      return bounds;
   }

   @Override
   public Coordinate4D getPositionOf(EditModeItem item) {
      // Both non-handle items resolve to the markup's position. Any other item must be an
      // OffsetDescriptor or the cast fails; for example, NORTH_EAST (1, 1) gives centre + axis1 +
      // axis2.
      if (item == NO_CONTROL_POINT || item == TOOL_OUTLINE) {
         return getPosition();
      }

      OffsetDescriptor op = (OffsetDescriptor) item;
      return pointAt(op.getOffsetX(), op.getOffsetY());
   }

   @Override
   public EditModeItem getControlPoint(int index) {
      // A deselected markup exposes only its centre as a control point.
      return isSelected() ? HANDLES[index] : CENTRE;
   }

   public ThreePointSegment getGeometry() {
      return ellipseGeometry;
   }

   public double getMinimumSize() {
      return minimumSize;
   }

   @Override
   public int getControlPointCount() {
      return isSelected() ? HANDLES.length : 1;
   }

   @Override
   public int getResultCount() {
      return 0;
   }

   @Override
   public String getResultName(int index) {
      return "";
   }

   @Override
   public String getResultUnit(int index) {
      return "";
   }

   @Override
   public double getResultValue(int index) {
      return 0.0D;
   }

   @Override
   public Coordinate4D projectPosition(Coordinate4D pWorld) {
      // The two fractions are scaled to unit length, so pointAt returns centre + cos·axis1 +
      // sin·axis2, a point on the ellipse; for example, (0.3, 0.4) becomes (0.6, 0.8). A point
      // whose fractions are both zero has size 0 and maps to the centre.
      double offsetX = ellipseGeometry.fractionOfSegment(pWorld);
      double offsetY = ellipseGeometry.fractionOfControl(pWorld);
      double size = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
      if (size > 0.0D) {
         offsetX /= size;
         offsetY /= size;
      }

      return pointAt(offsetX, offsetY);
   }

   @Override
   public boolean isComplete() {
      return false;
   }

   @Override
   public boolean isOnOutline(Coordinate4D pWorld, double distance) {
      Coordinate4D proj = projectPosition(pWorld);
      // The comparison is strict, so a point exactly at the given distance does not count as on
      // the outline.
      return proj.spatialDistanceFrom(pWorld) < distance;
   }

   /**
    * Returns centre + offsetX·axis1 + offsetY·axis2. Offsets of magnitude 1 on both axes give the
    * corners, and one unit offset gives an axis end.
    */
   private Coordinate4D pointAt(double offsetX, double offsetY) {
      Coordinate4D axis1 = ellipseGeometry.getStart();
      axis1.timesEquals(offsetX);
      Coordinate4D axis2 = ellipseGeometry.getControl();
      axis2.timesEquals(offsetY);
      axis1.plusEquals(axis2);
      axis1.plusEquals(ellipseGeometry.getEnd());
      return axis1;
   }

   @Override
   public Measurement copy() {
      return new EllipseMarkup(this);
   }

   private void rotate(double angle) {
      // Each axis is rotated as a unit vector within the plane of the two axes and then restored
      // to its own length, so rotation never changes the axis lengths. For example, at an angle of
      // π/2 axis1 takes axis2's direction at axis1's length, and axis2 takes −axis1's direction at
      // axis2's length.
      double fst = ellipseGeometry.getStart().spatialLength();
      double snd = ellipseGeometry.getControl().spatialLength();
      double sinAngle = Math.sin(angle);
      double cosAngle = Math.cos(angle);
      Coordinate4D t = new Coordinate4D();
      Coordinate4D tn = ellipseGeometry.getStart();
      tn.timesEquals(cosAngle / fst);
      t.set(ellipseGeometry.getControl());
      t.timesEquals(sinAngle / snd);
      tn.plusEquals(t);
      tn.timesEquals(fst);
      Coordinate4D tln = ellipseGeometry.getStart();
      tln.timesEquals(-sinAngle / fst);
      t.set(ellipseGeometry.getControl());
      t.timesEquals(cosAngle / snd);
      tln.plusEquals(t);
      tln.timesEquals(snd);
      ellipseGeometry.setStart(tn);
      ellipseGeometry.setControl(tln);
   }

   @Override
   public void setPosition(Coordinate4D pWorld) {
      EditModeItem active = getActiveControlPoint();
      // NO_CONTROL_POINT ignores pointer input. Moving CENTRE changes only the anchor, and through
      // setAnchorPosition the geometry centre, so the whole ellipse moves with its axes unchanged.
      if (active == NO_CONTROL_POINT)
         return;
      if (active == TOOL_OUTLINE)
         translate(pWorld);
      else if (active == NORTH || active == EAST || active == SOUTH || active == WEST) {
         rotateHandle(active, pWorld);
      } else if (active == NORTH_EAST || active == SOUTH_EAST ||
         active == SOUTH_WEST || active == NORTH_WEST) {
         resizeAlongAxis(active, pWorld);
      } else if (active == CENTRE) {
         setAnchorPosition(pWorld);
      }
   }

   private void resizeAlongAxis(EditModeItem active, Coordinate4D pWorld) {
      OffsetDescriptor resize = (OffsetDescriptor) active;
      // With f the value the fraction methods give for the pointer, the scale is (offset·f + 1) /
      // 2. For NORTH_EAST and f1 = 3, s1 = 2: the centre moves by one axis1, the new axis1 is
      // twice the old, the dragged corner lands at old centre + 3·axis1, and the opposite corner
      // stays at old centre − axis1.
      double s1 = (resize.getOffsetX() * ellipseGeometry.fractionOfSegment(pWorld) + 1.0D) / 2.0D;
      double s2 = (resize.getOffsetY() * ellipseGeometry.fractionOfControl(pWorld) + 1.0D) / 2.0D;

      double axis1Length = ellipseGeometry.getStart().spatialLength();
      double axis2Length = ellipseGeometry.getControl().spatialLength();

      // Only small magnitudes are clamped, and the axis is then set to exactly minimumSize with a
      // positive scale. For example, with minimumSize 2 and length 10, s1 = 0.1 becomes 0.2, while
      // s1 = −0.5 (length 5) is kept and flips the axis.
      if (Math.abs(axis1Length * s1) < minimumSize) {
         s1 = minimumSize / axis1Length;
      }
      if (Math.abs(axis2Length * s2) < minimumSize) {
         s2 = minimumSize / axis2Length;
      }
      // The new centre is computed from the clamped scales and the old axes, so the opposite
      // corner stays fixed even after clamping.
      Coordinate4D mv = ellipseGeometry.getEnd();
      Coordinate4D t = new Coordinate4D();
      t.set(ellipseGeometry.getStart());
      t.timesEquals(resize.getOffsetX() * (s1 - 1.0D));
      mv.plusEquals(t);
      t.set(ellipseGeometry.getControl());
      t.timesEquals(resize.getOffsetY() * (s2 - 1.0D));
      mv.plusEquals(t);

      // The anchor is moved before the axes are rescaled; setAnchorPosition changes only the
      // centre, so the old axes used above are still intact.
      setAnchorPosition(mv);

      ellipseGeometry.setStart(ellipseGeometry.getStart().times(s1));
      ellipseGeometry.setControl(ellipseGeometry.getControl().times(s2));
   }

   private void rotateHandle(EditModeItem active, Coordinate4D pWorld) {
      // The fractions are multiplied by the axis lengths so the angle is computed from distances
      // rather than axis units.
      double offsetP1 = ellipseGeometry.fractionOfSegment(pWorld) * ellipseGeometry.getStart().spatialLength();
      double offsetP2 = ellipseGeometry.fractionOfControl(pWorld) * ellipseGeometry.getControl().spatialLength();

      // The pointer offset is turned into the handle's own frame, so a pointer along the handle's
      // resting direction gives angle 0. For example, dragging NORTH along +axis2 gives (0, L) →
      // (L, 0), and atan2 returns 0, so nothing rotates.
      double drawX = offsetP1, drawY = offsetP2;
      if (active == NORTH) {
         drawX = offsetP2;
         drawY = -offsetP1;
      } else if (active == WEST) {
         drawX = -offsetP1;
         drawY = -offsetP2;
      } else if (active == SOUTH) {
         drawX = -offsetP2;
         drawY = offsetP1;
      }

      double angle = Math.atan2(drawY, drawX);

      rotate(angle);
   }

   @Override
   public void setAnchorPosition(Coordinate4D position) {
      super.setAnchorPosition(position);
      if (ellipseGeometry != null) {
         // Keeps the geometry centre equal to the anchor position whenever the anchor moves.
         ellipseGeometry.setEnd(position);
      }
   }

   @Override
   public String toString() {
      return "EllipseMarkup \n   Centre: " + getPosition();
   }

   private void updateFontBounds(Graphics2D gr) {
      // Taken from the current font on every draw, so font bounds follow any font change on the
      // graphics.
      fontBounds = gr.getFont().getMaxCharBounds(gr.getFontRenderContext());
   }

   /**
    * Nothing needs clearing or recomputing here because the markup derives no result values.
    */
   @Override
   public void reset() {}

   @Override
   public void recalculate() {}

   @Override
   public boolean isUsable() {
      EditModeItem active = getActiveControlPoint();
      // The markup is unusable only while a rotate handle is active. Reshape, translate and any
      // item that is not an OffsetDescriptor count as usable.
      if (active instanceof OffsetDescriptor) {
         OffsetDescriptor desc = (OffsetDescriptor) active;
         return desc.getMode() != EditModeItem.ROTATE;
      }
      return true;
   }

   @Override
   public String getName() {
      return DISPLAY_NAME;
   }

   @Override
   public void setVisible(boolean visible) {
      super.setVisible(visible);
   }

   @Override
   public void setSelected(boolean selected, boolean exclusive) {
      super.setSelected(selected, exclusive);
   }

   private static Coordinate4D pixelVectorToWorld(ImageParameters geometry, Point2D.Double pos, double length) {
      // The world vector of one slice step is the image of the step point minus the image of the
      // slice origin. It is then rescaled to the requested world length.
      Coordinate4D o = geometry.transformSliceToWorld(new Point2D.Double(0.0D, 0.0D)).getCoordinate4D();
      Coordinate4D temp = geometry.transformSliceToWorld(pos).getCoordinate4D();
      temp.minusEquals(o);
      temp.timesEquals(length / temp.spatialLength());

      return temp;
   }

   /**
    * World vector of the given length along the slice's x direction.
    */
   public static Coordinate4D horizontalVector(ImageParameters geometry, double length) {
      return pixelVectorToWorld(geometry, new Point2D.Double(1.0D, 0.0D), length);
   }

   /**
    * World vector of the given length along the slice's y direction.
    */
   public static Coordinate4D verticalVector(ImageParameters geometry, double length) {
      return pixelVectorToWorld(geometry, new Point2D.Double(0.0D, 1.0D), length);
   }
}
