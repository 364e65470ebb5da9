/*
 * Dropdown toolbar button whose visibility follows ActionBuilder.isSwingSelected on its action.
 * Its popup opens on the side of the button that faces away from the toolbar's edge.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.toolbar.ActionDropDownButton;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class ToolbarComponent extends ActionDropDownButton {
   private final DisplaySettings layout;

   public ToolbarComponent(Action action, JPopupMenu menu, DisplaySettings layout) {
      super(action, menu, false);
      this.layout = layout;
   }

   @Override
   public void initGui() {
      super.initGui();
      this.setVisible(ActionBuilder.isSwingSelected(super.getAction()));
   }

   @Override
   public void actionPropertyChanged(Action action, String propertyName) {
      // Runs on every property change of the action, so toggling its selected flag shows or hides
      // the button at once.
      this.setVisible(ActionBuilder.isSwingSelected(super.getAction()));
      super.actionPropertyChanged(action, propertyName);
   }

   @Override
   public void postToolbarMenu(JPopupMenu menu) {
      // A disabled button shows no popup, and neither does an unknown toolbar location. Example: a
      // menu 120 pixels tall on a SOUTH toolbar opens at y = -120, just above the button.
      if(!this.isEnabled()) {
         return;
      }

      ResolutionManager.manageFontAndIconSize(menu);
      int menuHeight = menu.getPreferredSize().height;
      int menuWidth = menu.getPreferredSize().width;
      String location = this.layout.getToolbarLocation();
      if(location.equals("NORTH")) {
         menu.show(this, 0, this.getHeight());
      } else if(location.equals("SOUTH")) {
         menu.show(this, 0, -menuHeight);
      } else if(location.equals("WEST")) {
         menu.show(this, this.getHeight(), 0);
      } else if(location.equals("EAST")) {
         menu.show(this, -menuWidth, 0);
      }

   }
}
