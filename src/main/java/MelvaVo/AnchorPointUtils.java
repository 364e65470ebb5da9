package MelvaVo;

import com.syrobex.lib.rendering.AnchorPoint;

/**
 * Functions to help figure out relationships between anchor points.
 */
public class AnchorPointUtils {
   /**
    * @param point
    * @return True if the point lies on the left or right hand edge.
    */
   public static boolean isHorizontalEdge(AnchorPoint point) {
      // True for Left, Right and the four corners. Corners count as lying on two edges.
      return isLeftEdge(point) || isRightEdge(point);
   }

   /**
    * @param point
    * @return True if the point lies on the top or bottom edge.
    */
   public static boolean isVerticalEdge(AnchorPoint point) {
      // True for Top, Bottom and the four corners.
      return isTopEdge(point) || isBottomEdge(point);
   }

   /**
    * @param point
    * @return True if the point lies on the left hand edge.
    */
   public static boolean isLeftEdge(AnchorPoint point) {
      // Comparisons use ==, so a null point gives false here and in every check below, without an
      // exception.
      return point == AnchorPoint.Left || point == AnchorPoint.TopLeft || point == AnchorPoint.BottomLeft;
   }

   /**
    * @param point
    * @return True if the point lies on the right hand edge.
    */
   public static boolean isRightEdge(AnchorPoint point) {
      return point == AnchorPoint.Right || point == AnchorPoint.TopRight || point == AnchorPoint.BottomRight;
   }

   /**
    * @param point
    * @return True if the point lies on the top edge.
    */
   public static boolean isTopEdge(AnchorPoint point) {
      return point == AnchorPoint.Top || point == AnchorPoint.TopLeft || point == AnchorPoint.TopRight;
   }

   /**
    * @param point
    * @return True if the point lies on the bottom edge.
    */
   public static boolean isBottomEdge(AnchorPoint point) {
      return point == AnchorPoint.Bottom || point == AnchorPoint.BottomLeft || point == AnchorPoint.BottomRight;
   }

   /**
    * @param anchor1
    * @param anchor2
    * @return True if both points lie on the left or right hand edges, or both lie on the top or bottom edges.
    */
   public static boolean areAligned(AnchorPoint anchor1, AnchorPoint anchor2) {
      // A corner is aligned with any edge point. Example: TopLeft and Right share the left/right
      // group. Top and Left are in different groups, so they are not aligned.
      return (isHorizontalEdge(anchor1) && isHorizontalEdge(anchor2)) || (isVerticalEdge(anchor1) && isVerticalEdge(anchor2));
   }
}
