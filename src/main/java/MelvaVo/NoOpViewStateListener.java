/*
 * Provides a ViewStateListener in which every method has an empty body, so a holder can call its
 * listener unconditionally instead of checking for null; nothing passed in is stored or forwarded.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * Ignores every callback. SpineLabelAnnotation compares against its shared instance by identity.
 */
public class NoOpViewStateListener implements ViewStateListener {

    @Override
    public void setInteractive(boolean interactive) {
    }

    @Override
    public void onCoordinate(SpineLabel addThis) {
    }

    @Override
    public void onCoordinateSelected(SpineLabel sl, Coordinate4D animator) {
    }

    @Override
    public void onCoordinateChanged(SpineLabel sl, Coordinate4D animator) {
    }

    @Override
    public void onSecondCoordinateChanged(SpineLabel sl, Coordinate4D animator) {
    }
}
