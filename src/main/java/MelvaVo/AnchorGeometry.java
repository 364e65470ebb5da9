/*
 * Converts a pixel offset given for one anchor setup into the matching offset for another, and
 * finds where an image of a given size sits in a content rectangle for an anchor point.
 * computeOffset maps the render context's offset to plane-origin pixels in three steps: flip by
 * anchor pair, translate, then scale. It then flips that point between the two reference anchors
 * and undoes the unscale and offset steps with the target state's values. flipForAnchors negates
 * an axis when its two anchors sit on opposite edges of that axis. All methods are static and hold
 * no state.
 */
package MelvaVo;

import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.jai.JaiSliceToScreenConverter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class AnchorGeometry
{
  private AnchorGeometry() {
  }
  
  /**
   * The extra flip between the two reference anchors lets states with different reference anchors
   * share one plane-origin point.
   */
  public static Point2D computeOffset( AnchorState renderContext, AnchorState anchorState ){
    Point2D plane00Pixels = toPlaneOrigin( renderContext );
    
    return inverseTransform( anchorState, flipForAnchors( renderContext.referenceAnchor, anchorState.referenceAnchor, plane00Pixels ) );
  }
  
  private static Point2D toPlaneOrigin( AnchorState anchorState ) {
    
    Point2D plane00Pixels = flipForAnchors( anchorState.anchor, anchorState.referenceAnchor, anchorState.offset );
    
    // Translation is applied before scaling, so it is in unscaled units: offset (10,0),
    // translation (5,0) and scaleX 2 give (30,0).
    plane00Pixels = AffineTransform.getTranslateInstance( anchorState.translation.getX(), anchorState.translation.getY() ).transform( plane00Pixels, null );
    plane00Pixels = AffineTransform.getScaleInstance( anchorState.scaleX, anchorState.scaleY ).transform( plane00Pixels, null );
    return plane00Pixels;
  }
  
  /**
   * Each axis is tested on its own. With p1 on the left and top edges and p2 on the right and top
   * edges, the multipliers are (-1,1), so (4,3) becomes (-4,3). In every other case an axis keeps
   * multiplier 1.
   */
  private static Point2D flipForAnchors( AnchorPoint p1, AnchorPoint p2, Point2D position ) {
    double multiplierX = 1;
    if ( (AnchorPointUtils.isLeftEdge( p1 ) && AnchorPointUtils.isRightEdge( p2 ) ) ||
         (AnchorPointUtils.isRightEdge( p1 ) && AnchorPointUtils.isLeftEdge( p2 ) ) ) {
      multiplierX = -1;
    }
    double multiplierY = 1;
    if ( (AnchorPointUtils.isTopEdge( p1 ) && AnchorPointUtils.isBottomEdge( p2 ) ) ||
         (AnchorPointUtils.isBottomEdge( p1 ) && AnchorPointUtils.isTopEdge( p2) ) ) {
      multiplierY = -1;
    }
    return AffineTransform.getScaleInstance( multiplierX, multiplierY ).transform( position, null );
  }
  
  private static Point2D inverseTransform( AnchorState anchorState, Point2D plane00Pixels ) {
      
      // Steps run in reverse order to toPlaneOrigin: unscale first, then subtract the flipped
      // offset. A scale of zero makes the divisor infinite.
      Point2D imageCornerPixels = AffineTransform.getScaleInstance( 1.0/anchorState.scaleX, 1.0/anchorState.scaleY ).transform( plane00Pixels, null );
      Point2D temp = flipForAnchors( anchorState.anchor, anchorState.referenceAnchor, anchorState.offset );
      return AffineTransform.getTranslateInstance( -temp.getX(), -temp.getY() ).transform( imageCornerPixels, null );
  }

  /**
   * For a relative anchor r, the x result is centreX + r*(rectWidth - imageWidth) - imageWidth/2,
   * and y follows the same rule. With r = 0 the image is centred: a 100-wide rect centred at 50
   * and a 40-wide image give x = 30.
   */
  public static Point2D anchorPosition(Rectangle contentRect, AnchorPoint anchorPoint, Dimension imageDimensions)
  {
    AffineTransform scale;
    Point2D anchorPointRelative = JaiSliceToScreenConverter.getAnchorPointRelative(anchorPoint);
    scale = AffineTransform.getScaleInstance( contentRect.getWidth(), contentRect.getHeight() );
    Point2D anchorPointCorrected = scale.transform(anchorPointRelative, null);

    scale = AffineTransform.getScaleInstance( imageDimensions.getWidth(), imageDimensions.getHeight() );
    Point2D anchorPointAsOffset = scale.transform(anchorPointRelative, null);

    return new Point2D.Double(contentRect.getCenterX() + anchorPointCorrected.getX() - (imageDimensions.getWidth()  / 2 + anchorPointAsOffset.getX()),
                              contentRect.getCenterY() + anchorPointCorrected.getY() - (imageDimensions.getHeight() / 2 + anchorPointAsOffset.getY()));
  }
}
