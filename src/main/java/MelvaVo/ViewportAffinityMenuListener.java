/*
 * Enables or disables either one menu, together with its ActionMenuItem children, or one menu item
 * whenever onPrimaryChanged fires; secondary changes are ignored.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.JMenu;

public class ViewportAffinityMenuListener implements ViewSyncListener {

    public JMenu menu = null;

    public ActionMenuItem item = null;

    public ViewportAffinityMenuListener(JMenu parentMenu) {
       menu = parentMenu;
    }

    public ViewportAffinityMenuListener(ActionMenuItem parentMenuItem) {
        item = parentMenuItem;
    }

    @Override
    public void onPrimaryChanged(
            final boolean active) {

       // The menu is checked first; with both fields null the call does nothing.
       if (menu != null) {
           menu.setEnabled(active);

           // Only ActionMenuItem children are toggled; other child components keep their state.
           for (Component component : menu.getMenuComponents()) {
               if (component instanceof ActionMenuItem) {
                   ((ActionMenuItem) component).setEnabled(active);
               }
           }
       } else if (item != null) {
           item.setEnabled(active);
       }
    }

    @Override
    public void onSecondaryChanged(
            final boolean active) {
// do nothing
    }
}
