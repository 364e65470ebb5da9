package MelvaVo;

import com.syrobex.lib.rendering.renderableobject.Ellipse;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

/**
 * Draws the CAD marks of the viewport's image: each mark's outline, closed, or a circle around its
 * centre when it has none. Only a VALID CAD state shows marks.
 */
public class InstanceActionProvider extends ActionItemBase implements ItemListProvider
{
   /** Radius, in image pixels, of the circle drawn for a mark without an outline. */
   private static final double MARK_RADIUS = 10.0;

   public InstanceActionProvider(ViewerEventController context, CadResultLookup cadService, Action toggler)
   {
      super(context, cadService, toggler);
   }

   @Override
   public List listItems(ImageViewport viewport)
   {
      CadDisplayState displayState = getDisplayState(viewport);
      if (displayState.getStatus() != CadStatus.VALID)
      {
         // Shared immutable empty list, so callers must not add to it.
         return Collections.EMPTY_LIST;
      }
      PacsSendResult result = getCadService().lookupByName(displayState.getDataset().getSopInstanceUid());
      List items = new ArrayList();
      for (Iterator i = result.getItems().iterator(); i.hasNext();)
      {
         items.add(createMark((OutlineAnchor) i.next()));
      }
      return items;
   }

   private static RenderableObject createMark(OutlineAnchor mark)
   {
      GraphicTypeSet outline = mark.getOutline();
      // An outline needs at least two points to make a closed line. A null or one-point outline
      // falls back to a circle.
      if (outline != null && outline.getItems().size() > 1)
      {
         Polyline line = new Polyline(outline.getItems().size() + 1);
         for (Iterator i = outline.getItems().iterator(); i.hasNext();)
         {
            line.add((Point2D) i.next());
         }
         line.close();
         return line;
      }
      Point2D center = mark.getCenter();
      // The other two points are MARK_RADIUS from the centre, along x and along smaller y. Centre
      // (50, 50) gives (60, 50) and (50, 40).
      return new Ellipse(center, new Point2D.Double(center.getX() + MARK_RADIUS, center.getY()),
         new Point2D.Double(center.getX(), center.getY() - MARK_RADIUS));
   }
}
