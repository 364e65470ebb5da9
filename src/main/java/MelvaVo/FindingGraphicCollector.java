package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.rendering.renderableobject.DrawStrategy;
import com.syrobex.lib.rendering.renderableobject.Ellipse;
import com.syrobex.lib.rendering.renderableobject.PolygonalRegion;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Allows the client to handle different subclasses of ImageFinding.  The return
 * value of acceptGraphicFinding indicates client interest in that ImageFinding.
 * A List of all of the RenderableShapes added through addPolygon, addPolyline
 * and addEllipse may be retrieved with the getShapes method.
 */
public abstract class FindingGraphicCollector extends ElementTreeWalker
{
   private final List shapes = new ArrayList();

   public List getShapes()
   {
      return CollectionUtilities.finalList(shapes);
   }

   @Override
   public boolean shouldDescendGroup(CadSingleImageFinding finding)
   {
      // Only cluster findings may be descended. Groups and density items are handled, then pruned.
      return dispatchFinding(finding);
   }

   private boolean dispatchFinding(CadSingleImageFinding finding)
   {
      if (finding instanceof CalcificationClusterFinding)
      {
         return acceptGraphicFinding((CalcificationClusterFinding)finding);
      }
      if (finding instanceof CalcificationGroup)
      {
         handleMeasurementFinding((CalcificationGroup)finding);
         return false;
      }
      if (finding instanceof BreastDensityItem)
      {
         handleTextFinding((BreastDensityItem)finding);
         return false;
      }
      // Any other CadSingleImageFinding type throws, so the walker must pass only these three.
      throw new IllegalArgumentException("Unexpected ImageFinding.");
   }

   /**
    * Determines whether we should descend through this finding's children.
    */
   public boolean acceptGraphicFinding(CalcificationClusterFinding finding)
   {
      return true;
   }

   public void handleMeasurementFinding(CalcificationGroup finding)
   {
   }

   public void handleTextFinding(BreastDensityItem finding)
   {
   }

   public void addPolygon(List polygonVertices, DrawStrategy strategy)
   {
      // The single vertex list is wrapped as the region's only ring.
      shapes.add(new PolygonalRegion(Collections.singletonList(polygonVertices), strategy));
   }

   public void addPolyline(List points, DrawStrategy strategy, boolean isPlosed)
   {
      // Capacity is the point count. Every element must be a Point2D or the cast fails.
      Polyline polyLine = new Polyline(points.size(), strategy, isPlosed);
      for (Iterator iterator = points.iterator(); iterator.hasNext();)
      {
         Point2D point = (Point2D)iterator.next();
         polyLine.add(point);
      }
      shapes.add(polyLine);
   }

   public void addEllipse(List ellipsePoints, DrawStrategy strategy)
   {
      // Needs at least three points. The center is the midpoint of points 0 and 1, e.g. (0,0) and
      // (10,0) give (5,0). Points 0 and 2 define the ellipse.
      Point2D center = RenderingUtils.getMidPoint((Point2D)ellipsePoints.get(0), (Point2D)ellipsePoints.get(1));
      shapes.add(new Ellipse(center, (Point2D)ellipsePoints.get(0), (Point2D)ellipsePoints.get(2), strategy));
   }
}
