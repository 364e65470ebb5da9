package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base class for measurements drawn on images. A measurement is edited through its control points.
 */

public abstract class Measurement implements CursorInteraction
{
  public static final double DEFAULT_SIZE = 1024.0;
  public static final double HIT_TOLERANCE = 10.0;
  public static final EditModeItem NO_CONTROL_POINT = new EditModeItem("no control point", EditModeItem.NO_CHANGE);
  public static final EditModeItem TOOL_OUTLINE = new EditModeItem("tool outline", EditModeItem.TRANSLATE);
  public static final EditModeItem IDLE_CONTROL_POINT = new EditModeItem("idle control point", EditModeItem.NO_CHANGE);
  public static final float DEFAULT_LINE_WIDTH = 1.0f;
  public static final Color HIGHLIGHT_COLOR = Color.RED;
  public static final Color SELECTED_COLOR = Color.ORANGE;
  public static final Color NORMAL_COLOR = new Color(153, 255, 153);
  /**
   * These are static, so a setter changes every measurement at once.
   */
  private static float lineWidth = DEFAULT_LINE_WIDTH;
  private static Color highlightColor = HIGHLIGHT_COLOR;
  private static Color selectedColor = SELECTED_COLOR;
  private static Color normalColor = NORMAL_COLOR;

  public Measurement()
  {
  }

  /**
   * Positions are copied by value. Owner and highlighted are not copied, so a copy starts with no
   * owner and unhighlighted.
   */
  public Measurement(Measurement other)
  {
    position.set(other.position);
    index = other.index;
    selected = other.selected;
    activeControlPoint = other.activeControlPoint;
    controlPosition.set(other.controlPosition);
    dirty = other.dirty;
    visible = other.visible;
  }

  public static Rectangle2D copyRectangle(Rectangle2D rect)
  {
    return new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  /**
   * Given a length measured in voxels returns an length based on the pixel spacing.
   */
  public static double getScaledLength(ImageParameters imageParams, double voxelDistance)
  {
    // Maps one-voxel steps along slice x and y into world space and uses the larger spacing. For
    // example, spacing 0.5 x 0.8 and 10 voxels give 8.0.
    Coordinate4D origin = imageParams.transformSliceToWorld(new Point2D.Double(0, 0)).getCoordinate4D();
    Coordinate4D xAxis = imageParams.transformSliceToWorld(new Point2D.Double(1, 0)).getCoordinate4D();
    xAxis.minusEquals(origin);
    Coordinate4D yAxis = imageParams.transformSliceToWorld(new Point2D.Double(0, 1)).getCoordinate4D();
    yAxis.minusEquals(origin);

    double xDistance = voxelDistance * xAxis.spatialLength();
    double yDistance = voxelDistance * yAxis.spatialLength();

    if (xDistance < yDistance) {
      return yDistance;
    }
    else {
      return xDistance;
    }
  }

  public abstract Measurement copy();

  @Override
  public Cursor cursorFor(EditModeItem controlPoint, Coordinate4D position, ImageViewTransform viewTransform)
  {
    return CursorProvider.getCursor(controlPoint);
  }

  public boolean isSnapEnabled()
  {
    return false;
  }

  /**
   * If this measurement can be moved.
   */
  public boolean isRelocatable()
  {
    return false;
  }

  /**
   * If this measurement can be edited.
   */
  public boolean canEdit()
  {
    return true;
  }

  /**
   * Invoked when tool is deselected.
   */
  public void onDeselect()
  {

  }

  public abstract void reset();

  /**
   * Paint the measurement with the given graphics and view transform.
   */
  public abstract void draw(Graphics2D g2, ImageViewTransform transform);

  public abstract void recalculate();

  public abstract Rectangle getBounds(Graphics2D g2, ImageViewTransform transform);

  // return the coordinate for the ControlPoint
  public abstract Coordinate4D getPositionOf(EditModeItem controlPoint);

  // project a position onto a line and return the location of the projected position
  public abstract Coordinate4D projectPosition(Coordinate4D position);

  // Return true if the coordinate is on the outline of the Measurement
  public abstract boolean isOnOutline(Coordinate4D coordinate, double HitTolerance);

  public abstract int getControlPointCount();

  public abstract EditModeItem getControlPoint(int i);

  // Returns a name for the measurement
  public abstract String getName();

  /**
   * Returns the layout of this measurement for the given graphics and view transform.
   */
  public abstract RenderableLayer measure(Graphics2D g2, ImageViewTransform transform);

  @Override
  public EditModeItem locatePoint(Coordinate4D position, double hitTolerance)
  {
    // Control points are tested in index order, and the first one closer than hitTolerance wins. A
    // point exactly at the tolerance misses. The outline is tested only when no control point is
    // hit.
    int pointCount = getControlPointCount();
    for (int i = 0; i < pointCount; i++) {
      EditModeItem controlPoint = getControlPoint(i);
      double distance = position.spatialDistanceFrom(getPositionOf(controlPoint));
      if (distance < hitTolerance) {
        return controlPoint;
      }
    }

    if (isOnOutline(position, hitTolerance)) {
      return TOOL_OUTLINE;
    }
    return NO_CONTROL_POINT;
  }

  //translate the measurement to the specified position
  public abstract void moveTo(Coordinate4D position);

  public boolean isDragging()
  {
    return false;
  }

  public void updateView(ImageView view, boolean dragging)
  {
  }

  public void onRelease()
  {
  }

  //who 'owns' this measurement (i.e. still needs it)
  private GraphicToolManager owner = null;

  private Coordinate4D position = new Coordinate4D();

  private int index = 0;

  private boolean selected = false;

  private EditModeItem activeControlPoint = NO_CONTROL_POINT;

  // position of the active control point, or of the picked point on the outline,
  // when setActiveControlPoint last set it
  private Coordinate4D controlPosition = new Coordinate4D();

  private boolean dirty = false;

  public abstract int getResultCount();

  public abstract String getResultName(int i);

  public abstract double getResultValue(int i);

  public abstract String getResultUnit(int i);

  public abstract boolean isComplete();

  /**
   * Return true if complete and usable, e.g. if text measurement text is not empty.
   */
  public abstract boolean isUsable();

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public void setDirty(boolean state)
  {
    dirty = state;
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public GraphicToolManager getOwner()
  {
    return owner;
  }

  public void setOwner(GraphicToolManager owner)
  {
    this.owner = owner;
  }

  /**
   * New measurements are hidden until setVisible(true).
   */
  private boolean visible = false;

  public void setIndex(int index)
  {
    this.index = index;
  }

  public int getIndex()
  {
    return this.index;
  }

  public int getInitialControlPoints()
  {
    return 0;
  }

  public String getLabel()
  {
    String label = "";
    int index = getIndex();

    // The label is empty for an index of 0 or below, and while the measurement is incomplete.
    if (index > 0 && isComplete()) {
      label = String.valueOf(index);
    }

    return label;
  }

  /**
   * Returns the live object; changing it changes this measurement. The same holds for getPosition.
   */
  public Coordinate4D getControlPosition()
  {
    return controlPosition;
  }

  public void setControlPosition(Coordinate4D controlPosition)
  {
    this.controlPosition.set(controlPosition);
  }

  public void setAnchorPosition(Coordinate4D position)
  {
    this.position.set(position);
  }

  public Coordinate4D getPosition()
  {
    return position;
  }

  public void setSelected(boolean selected)
  {
    setSelected(selected, true);
  }

  public void setSelected(boolean selected, boolean clearControlPoint)
  {
    this.selected = selected;
    // Deselecting keeps the active control point; selecting clears it unless clearControlPoint is
    // false.
    if (this.selected && clearControlPoint) {
      setActiveControlPoint(NO_CONTROL_POINT);
    }
  }

  public boolean isSelectable()
  {
    return true;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  public EditModeItem getActiveControlPoint()
  {
    return this.activeControlPoint;
  }

  public void setActiveControlPoint(EditModeItem activeControlPoint)
  {
    setActiveControlPoint(activeControlPoint, null);
  }

  //translate the measurement from controlPosition to the specified position
  // controlPosition IS updated.
  public void translate(Coordinate4D position)
  {
    // Keeps the offset between the grab point and position. For example, position (10,10),
    // controlPosition (12,10) and a new position (20,15) give position (18,15) and controlPosition
    // (20,15).
    Coordinate4D pos = new Coordinate4D(this.getPosition());
    pos.minusEquals(this.getControlPosition());
    pos.plusEquals(position);
    setAnchorPosition(pos);
    setControlPosition(position);
  }

  /**
   * Set the control point that the measurement is 'attached to'. If the measurement is dragged
   * the control point will follow.
   * 1) If activeControlPoint is neither NO_CONTROL_POINT nor TOOL_OUTLINE
   *    set the controlPosition to the position of the activeControlPoint
   *   (this is for when the measurement is being dragged.)
   * 2) If the activeControlPoint == NO_CONTROL_POINT
   *    the controlPosition is left unchanged
   * 3) if the activeControlPoint == TOOL_OUTLINE
   *    set the controlPosition to origPosition projected onto the toolOutline,
   *    or to the position of the measurement if origPosition is null
   *    (this is when we are trying to 'pick' a measurement)
   */
  public void setActiveControlPoint(EditModeItem activeControlPoint, Coordinate4D origPosition)
  {
    // The assert runs only with assertions enabled; otherwise a null reaches getPositionOf.
    assert activeControlPoint != null;

    this.activeControlPoint = activeControlPoint;

    if (activeControlPoint == NO_CONTROL_POINT) {
      return;
    }

    if (activeControlPoint == TOOL_OUTLINE) {
      Coordinate4D controlPosition;

      if (origPosition == null) {
        // getPosition returns the live object, but setControlPosition copies it, so the two are
        // not shared.
        controlPosition = getPosition();
      }
      else {
        controlPosition = projectPosition(origPosition);
      }

      setControlPosition(controlPosition);
    }
    else {
      setControlPosition(getPositionOf(activeControlPoint));
    }
  }

  public static void setLineWidth(float lineWidth_)
  {
    lineWidth = lineWidth_;
  }

  public static float getLineWidth()
  {
    return lineWidth;
  }

  public static float getScaledLineWidth(Graphics2D g2)
  {
    // Never thinner than one pixel. For example, hint 2 and width 1.5 give 3.0, while hint 0.5 and
    // width 1 give 1.0.
    return Math.max(1.0f, ScaleFactor.getRenderingHint(g2).scale(getLineWidth()));
  }

  // get the scale to use to geenrate the symbol at the correct resolution
  public static double computeScale(Dimension viewSize, double symbolWidth)
  {
    double scale;

    // Uses the shorter side of the view; a zero or negative size gives 1.0. For example, 800x600
    // with symbolWidth 100 gives 6.0.
    double viewWidth = Math.min(viewSize.getWidth(), viewSize.getHeight());

    if (viewWidth <= 0.0 || symbolWidth <= 0.0) {
      scale = 1.0;
    }
    else {
      scale = viewWidth / symbolWidth;
    }

    return scale;
  }

  public void setupGraphics(Graphics2D g2)
  {
    // Selected outlines use selectedColor here, while setPaintFor uses highlightColor. Brightening
    // is applied after the base colour is chosen.
    Color c = (isSelected()) ? selectedColor : normalColor;
    if (isHighlighted()) {
      c = GraphicsUtilities.brighten(c, 37);
    }
    float currentWidth = getScaledLineWidth(g2);
    RenderingUtils.setGraphicsAttributes(g2, currentWidth, c);
  }

  /**
   * Set the paint to use based on the control point
   */
  public void setPaintFor(Graphics2D g2, EditModeItem controlPoint)
  {
    Color c = normalColor;

    if (isSelected()) {
      c = highlightColor;
    }

    if (isHighlighted()) {
      c = GraphicsUtilities.brighten(c, 37);
    }

    g2.setPaint(c);
  }

  public void checkResultIndex(int resultIndex)
  {
    int resultCount = getResultCount();
    // Valid indices are 0 to resultCount - 1.
    if (resultIndex < 0 || resultIndex >= resultCount) {
      throw new ArrayIndexOutOfBoundsException("Measurement result index " + resultIndex + " is out of range [0, " + resultCount + "] for a "
          + getClass().getName());
    }
  }

  /**
   * Vector manipulations
   */
  public static Point2D vectorBetween(Point2D p1, Point2D p2)
  {
    // vector from p1 to p2
    return new Point2D.Double(p2.getX() - p1.getX(), p2.getY() - p1.getY());
  }

  public static void normalize(Point2D v)
  {
    double len = v.distance(0.0, 0.0);
    // A zero-length vector is left unchanged to avoid dividing by zero.
    if (len == 0.0) {
      return;
    }
    double x = v.getX() / len;
    double y = v.getY() / len;
    v.setLocation(x, y);
  }

  public static Point2D perpendicular(Point2D n)
  {
    // Rotates vector n 90 degrees clockwise
    return new Point2D.Double(-n.getY(), n.getX());
  }

  public static Point2D addScaled(Point2D p1, Point2D v, double scale)
  {
    // p2 = p1 + v * scale
    return new Point2D.Double(p1.getX() + scale * v.getX(), p1.getY() + scale * v.getY());
  }

  public static Rectangle getBoundingRect(double left, double top, double right, double bottom, float inset)
  {
    // Rounds outward, then adds 1 to include both edge pixels. For example, left 10.2, right 20.7
    // and inset 1 give x 9 and width 14.
    int l = (int) Math.floor(left - inset);
    int t = (int) Math.floor(top - inset);
    int r = (int) Math.ceil(right + inset);
    int b = (int) Math.ceil(bottom + inset);

    return new Rectangle(l, t, r - l + 1, b - t + 1);
  }

  public static Polyline createPolyline(Point2D... vertices)
  {
    Polyline polyline = new Polyline(vertices.length);

    for (Point2D vertex : vertices) {
      polyline.add(vertex);
    }

    return polyline;
  }

  public static void setSelectedColor(Color color)
  {
    selectedColor = color;
  }

  public static Color getSelectedColor()
  {
    return selectedColor;
  }

  public static void setHighlightColor(Color color)
  {
    highlightColor = color;
  }

  public static Color getHighlightColor()
  {
    return highlightColor;
  }

  public static void setNormalColor(Color color)
  {
    normalColor = color;
  }

  public static Color getNormalColor()
  {
    return normalColor;
  }

  public boolean isPersistent()
  {
    return true;
  }

  private boolean highlighted;

  /**
   * Return whether this measurement is currently highlighted.
   */
  public boolean isHighlighted()
  {
    return highlighted;
  }

  public void setHighlighted(final boolean highlighted)
  {
    this.highlighted = highlighted;
  }

  public static double getHandleSize(float lineWidth)
  {
    // Handles are at least 4 wide; for example, lineWidth 3 gives 6.
    return Math.max(4.0, Math.ceil(2 * lineWidth));
  }

  public static String formatCoordinate(Coordinate4D coord)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    // String.format uses the default locale, so the decimal separator may be a comma.
    sb.append(String.format("%.2f", coord.getX())).append(", ");
    sb.append(String.format("%.2f", coord.getY())).append(", ");
    sb.append(String.format("%.2f", coord.getZ())).append("] ");
    return sb.toString();
  }

  public String describe()
  {
    StringBuilder sb = new StringBuilder();
    // The identity hash tells apart measurements with the same name and label.
    sb.append(getName()).append(" ").append("(").append(Integer.toHexString(System.identityHashCode(this)))
        .append(") ").append(getLabel());
    for (int i = 0; i < getResultCount(); i++) {
      sb.append(" | ").append(getResultName(i)).append(": ").append(String.format("%.2f", getResultValue(i)))
          .append(" ").append(getResultUnit(i));
    }
    return sb.toString();
  }
}
