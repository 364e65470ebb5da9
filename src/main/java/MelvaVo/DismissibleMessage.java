/*
 * Shows a two-line overlay box: the message, then a dismiss hint. Any moveTo call dismisses it
 * instead of moving it, and from then on isVisible and canEdit both return false.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * An overlay box that can be dismissed.
 */
public class DismissibleMessage extends TextAnnotation {
  private boolean dismissed = false;

  public DismissibleMessage(Coordinate4D location, String message) {
    super(location);
    String[] lines = {message, "(click to dismiss)"};
    setLines(lines);
  }

  @Override
  public boolean isVisible() {
    return !dismissed;
  }

  @Override
  public void moveTo(Coordinate4D point) {
    // The target point is ignored, and nothing in this class clears the flag again.
    dismissed = true;
  }
  
  @Override
  public boolean canEdit() {
    return !dismissed;
  }

  @Override
  public void updateView(ImageView view, boolean dataChanged) {
  }
}
