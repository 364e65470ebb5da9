/*
 * Pairs a measurement with its formatted text items and grows one bounding rectangle as areas are
 * added.
 */
package MelvaVo;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class DisplayRegion {
  
  private Measurement source;
  private List items;
  private Rectangle2D.Double bounds;

  public DisplayRegion(Measurement measurement, ValueSnapshot charSource) {
    source = measurement;
    MeasurementTextFormatter enumerator = new MeasurementTextFormatter();
    items = enumerator.formatMeasurements(source, charSource);
  }

  public List getItems() {
    return items;
  }

  
  public int getItemCount() {
    return items.size();
  }

  public Measurement getSource() {
    return source;
  }

  public String getName() {
    return source.getLabel();
  }


  /**
   * Null until expandBounds runs; otherwise the enclosing integer rectangle, e.g. 0.5,0.5 sized 1
   * by 1 becomes 0,0 sized 2 by 2.
   */
  public Rectangle getBoundsRect() {
    return (bounds != null) ? bounds.getBounds() : null;
  }

  /**
   * The first call copies rect into a new rectangle; later calls union into the stored one in
   * place.
   */
  public void expandBounds(Rectangle2D.Double rect) {
    if (bounds == null) {
      bounds = new Rectangle2D.Double();
      bounds.setRect(rect);
    }
    else {
      Rectangle2D.union(bounds, rect, bounds);
    }
  }

}
