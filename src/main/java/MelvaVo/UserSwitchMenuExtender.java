/*
 * Extends the session menu with a SWITCH-USERS item carrying a localized logout label, the exit24
 * icon and a SwitchUsersAction. It adds no toolbar items and does nothing on session change.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

public class UserSwitchMenuExtender extends HelpView
{
   public UserSwitchMenuExtender(HelpSource viewerContext)
   {
      super(viewerContext.getContext());
   }

   @Override
   public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menuResource)
   {
      // Only MenuCategory.SESSION receives the item, compared by reference. Returning true reports that
      // an item was added.
      if( menuType == MenuCategory.SESSION)
      {
            // A new item and a new action are built on every call for the session menu.
            ActionMenuItem menuItem = new ActionMenuItem(
                  "SWITCH-USERS",
                  MultiUserMessages.localize("MultiUserViewingFrameExtender.Logout.MenuItem"),
                  IconLoader.getIcon("exit24.png"),
                  0,
                  new SwitchUsersAction());

            menuResource.add(menuItem);
            return true;
      }
      return false;
   }

   @Override
   public boolean addToolbarItems(ToolBarItem toolBarType, JToolBar toolBar)
   {
      // Reports that no toolbar item was added.
      return false;
   }

   @Override
   public void onSessionChange(KeyBindingRegistry keyBindingRegistry)
   {
      //Not being used here, for now
   }
}
