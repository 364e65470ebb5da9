package MelvaVo;

import java.awt.Component;

import javax.swing.JMenu;

/**
 * Enables or disables one study menu or item when the primary affinity changes. Each constructor
 * sets exactly one of menu and item.
 */
public class ViewportAffinityMenuListener implements ViewSyncListener {

    public JMenu menu = null;

    public MenuItem item = null;

    public ViewportAffinityMenuListener(JMenu parentMenu) {
       menu = parentMenu;
    }

    public ViewportAffinityMenuListener(MenuItem parentMenuItem) {
        item = parentMenuItem;
    }

    @Override
    public void onPrimaryChanged(
            final boolean active) {

       if (menu != null) {
           menu.setEnabled(active);

           // Only MenuItem children are toggled; other child components keep their state.
           for (Component component : menu.getMenuComponents()) {
               if (component instanceof MenuItem) {
                   ((MenuItem) component).setEnabled(active);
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
