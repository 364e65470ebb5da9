/*
 * Receives a spine label's selected and second coordinates, and is told whether to be interactive.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public abstract interface ViewStateListener
  extends CoordinateListener
{
  public abstract void onCoordinateSelected(SpineLabel label, Coordinate4D coordinate);
  
  public abstract void onSecondCoordinateChanged(SpineLabel label, Coordinate4D coordinate);
  
  public abstract void setInteractive(boolean interactive);
}
