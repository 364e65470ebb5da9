/*
 * Pairs the primary launcher, handled by the View3DMenuProvider base, with a secondary launcher so
 * that both are activated together and both add menu and toolbar entries.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

/*
   This class extends View3DMenuProvider to make an item that combines
   two existing menus into one.
*/
public class PairedToolbarItem extends View3DMenuProvider
{
   private VitreaLauncher secondaryItem;

   public PairedToolbarItem(Viewer viewer, VitreaLauncher primaryItem, VitreaLauncher secondaryItem)
   {
      super(viewer, primaryItem);
      this.secondaryItem = secondaryItem;
   }


   public void onActivate(boolean active)
   {
      getHandler().setActive(active);
      secondaryItem.setActive(active);
   }

   public boolean addMenuItems(MenuType type, MinimalMenuInterface menu)
   {
      boolean retVal = false;
      // Secondary menu items are added only if the base added its own. In that case the
      // secondary's result becomes the return value.
      if( !super.addMenuItems(type,menu) ) return retVal;
      return secondaryItem.addMenuItems(menu);
   }


   public boolean addToolbarItems(ToolBarItem next, JToolBar toolBar)
   {
      boolean retVal = false;
      if( !super.addToolbarItems(next,toolBar) ) return retVal;

      // The secondary's toolbar result is not read: true is returned once the base has succeeded.
      secondaryItem.addToolbarItems(toolBar);

      return true;
   }

}
