/*
 * A mouse tool that switches the viewer session's 3D cursor on at a press and moves the shared
 * location to the pointer on press and drag. At release it switches the cursor off. The on/off
 * flag lives in the session model, so all views reading that model share it, and each change
 * repaints the viewing area. A predicate read once from the session states at construction can
 * keep the cursor on after release. Without that entry it never does.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class Cursor3DBehavior
  extends ViewerMouseTool
{
  public static final String CURSOR_BEHAVIOR_KEY = "CURSOR_3D_ON_SCREEN_BEHAVIOR";
  /**
   * Used when the session stores no behavior; because it rejects every view, release always clears
   * the cursor.
   */
  private static final Cursor3DPredicate DEFAULT_BEHAVIOR = new Cursor3DPredicate()
  {
    @Override
    public boolean accepts(ImageView imageView)
    {
      return false;
    }
  };
  private final Cursor3DPredicate behavior;
  
  public Cursor3DBehavior(ToolContext context)
  {
    this.behavior = readBehavior(context);
  }
  
  @Override
  public void onMousePress(ImageView view, Point2D userPoint)
  {
    setActive(view, true);
    applyCursorPoint(view, userPoint);
  }
  
  @Override
  public void onMouseDrag(ImageView view, Point2D userPoint, Point2D lastUserPoint)
  {
    applyCursorPoint(view, userPoint);
  }
  
  @Override
  public void onMouseRelease(ImageView view, Point2D userPoint)
  {
    // An accepting predicate leaves the cursor shown after the button is released.
    if (this.behavior.accepts(view)) {
      return;
    }
    setActive(view, false);
  }
  
  @Override
  public Cursor getDefaultCursor()
  {
    // 0 is Cursor.DEFAULT_CURSOR, the plain arrow pointer.
    return new Cursor(0);
  }
  
  @Override
  public ImageIcon getIcon()
  {
    return IconLoader.getScaledIcon("cursor3d.png", 18, 18);
  }
  
  private void applyCursorPoint(ImageView view, Point2D userPoint)
  {
    // A drag does nothing unless the cursor flag is on in the session.
    if (!isCursorActive(view)) {
      return;
    }
    // isHandled returns true, so on a view whose renderer uses the VIEW3D_PARALLEL filter the
    // pointer does not move the location.
    if ((isParallelProjection(view)) && (isHandled(view, userPoint))) {
      return;
    }
    ImageViewport state = view.getRenderContext();
    // The screen point is turned into world coordinates, tagged with the image's frame of
    // reference, before being handed to the viewing area.
    AbsoluteLocation point = new AbsoluteLocation(state.getImageParameters().getFrameOfReference(), 
      state.createScreenTransform().screenToWorld(userPoint));
    

    ViewingArea driver = view.getDataSource().getViewingArea();
    driver.setLocation(view, point);
  }
  
  private boolean isParallelProjection(ImageView imageView)
  {
    if (!(imageView.getDataset() instanceof FilterKind)) {
      return false;
    }
    FilterKind image = (FilterKind)imageView.getDataset();
    if (image.getRenderDataProvider().getFilterType() != FilterType.VIEW3D_PARALLEL) {
      return false;
    }
    return true;
  }
  
  private boolean isHandled(ImageView view, Point2D userPoint)
  {
    return true;
  }
  
  private static void setActive(ImageView view, boolean active)
  {
    ViewingArea driver = view.getDataSource().getViewingArea();
    AbstractViewerSession state = getCursorState(view);
    state.set3dCursor(active);
    driver.repaintArea();
  }
  
  private static AbstractViewerSession getCursorState(ImageView view)
  {
    return view.getDataSource().getContext().getModel();
  }
  
  private static boolean isCursorActive(ImageView view)
  {
    return getCursorState(view).is3dCursor();
  }
  
  private static Cursor3DPredicate readBehavior(ToolContext context)
  {
    AbstractViewerSession model = context.getModel();
    ValueSnapshot data = (ValueSnapshot)model.getStates().get(
      "CURSOR_3D_ON_SCREEN_BEHAVIOR");
    // The stored snapshot is cast to a predicate, so any entry under this key must hold one.
    return data == null ? DEFAULT_BEHAVIOR : (Cursor3DPredicate)data.snapshot();
  }
}
