/*
 * Receives MPR events: MPR toggling, a new layout mode with its grid, changed image planes, and a
 * reset.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.viewer.advancedvisualization.ui.ImagePlanes;

public interface LayoutSelectionListener
{

   void onMprToggled( boolean mprSelected );

   void onLayoutChanged( LayoutMode mode, Grid grid );

   void onImagePlanesChanged( ImagePlanes imagePlanes );

   void onReset();
}
