/*
 * Adds a single "Manage Templates..." item to the Tools menu and nothing to toolbars. The item is
 * built once in the constructor and bound to a ManageTemplatesAction for the host viewer.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

public class ManageTemplatesMenu extends HelpView
{
   private final ToolContext host;
   private ActionMenuItem manageTemplatesItem;
   
   /**
    * The viewer acts both as the help context passed to super and as the target of the template
    * action.
    */
   public ManageTemplatesMenu(Viewer host)
   {
      super(host.getContext());
      this.host = host;
      manageTemplatesItem = new ActionMenuItem("MANAGE-TEMPLATES", Hotkey.NONE, "Manage Templates...", IconLoader.getIcon("template.png"), 0, new ManageTemplatesAction(this.host));
   }

   /**
    * Session changes need no work, since the menu item does not depend on session state.
    */
   @Override
   public void onSessionChange(KeyBindingRegistry sessionEvent)
   {
      
   }

   @Override
   public boolean addMenuItems(MenuType menu, MinimalMenuInterface menuInterface)
   {
      // Returns true only for MenuCategory.TOOLS, which tells the caller this menu was extended.
      // For any other menu it returns false.
      boolean handled = false;
      if (menu == MenuCategory.TOOLS) {
         menuInterface.add(manageTemplatesItem);
         handled = true;
      }
      return handled;
   }

   @Override
   public boolean addToolbarItems(ToolBarItem item, JToolBar toolbar)
   {
      return false;
   }

}
