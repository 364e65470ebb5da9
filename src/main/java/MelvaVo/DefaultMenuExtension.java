/*
 * Menu extension that adds nothing through the menu and toolbar hooks, since both answer false,
 * and it ignores session changes. Its only contribution is one output-path dialog built from the
 * export settings it holds.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.JToolBar;

public class DefaultMenuExtension extends HelpView {

    private final XmlExportSettings config;

    public DefaultMenuExtension(ProtocolRepository source, XmlExportSettings config) {
        super(source);
        this.config = config;
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem barType, JToolBar toolbar) {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry session) {

    }

    @Override
    public ImmutableList getMenuItems() {
        // A new dialog is built on every call.
        return ImmutableList.of(new OutputPathDialog(config));
    }

}
