/*
 * One selectable MPR layout: a selection callback and the grid that arranges its viewports.
 */
package MelvaVo;

import Viewer.Layout.Grid;

public interface LayoutChoice
{
   void onSelected( boolean selected );

   Grid getGrid();
}
