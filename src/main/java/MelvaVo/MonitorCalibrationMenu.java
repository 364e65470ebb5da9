/*
 * Adds a "Monitor Calibration..." item to the tools menu and nothing to toolbars. Choosing the
 * item opens MonitorCalibrationDialog for the HelpSource given at construction, whose context also
 * goes to the superclass. Session changes are ignored.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class MonitorCalibrationMenu extends HelpView {
    private final HelpSource display;

    public MonitorCalibrationMenu(HelpSource display) {
        super(display.getContext());
        this.display = display;
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        // Only the tools menu gets the item. Returning true reports that something was added.
        if (menuType == MenuCategory.TOOLS) {
            menu.add(new JMenuItem(createCalibrationAction()));
            return true;
        }
        return false;
    }

    private Action createCalibrationAction() {
        // A new action is built each time menu items are added, and it reads the HelpSource
        // through the static getDisplay accessor.
        return new AbstractAction("Monitor Calibration...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MonitorCalibrationDialog.showDialog(getDisplay(MonitorCalibrationMenu.this));
            }
        };
    }

    @Override
    public boolean addToolbarItems(ToolBarItem item, JToolBar bar) {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry registry) {
    }

    public static HelpSource getDisplay(MonitorCalibrationMenu menu) {
        return menu.display;
    }
}
