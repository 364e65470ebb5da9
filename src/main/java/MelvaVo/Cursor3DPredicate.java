/*
 * Decides, for one image view, whether the 3D cursor stays shown after release.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public abstract interface Cursor3DPredicate
{
  public abstract boolean accepts(ImageView view);
}
