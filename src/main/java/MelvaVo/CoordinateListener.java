/*
 * Callback that receives a spine label alone, or together with its changed four-dimensional
 * coordinate.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public interface CoordinateListener
{
   public void onCoordinate(SpineLabel descr);
   
   public void onCoordinateChanged(SpineLabel descr, Coordinate4D coord);
}
