/*
 * Adds an Import entry, with key code VK_I and an import icon, to the File menu when its help
 * source is a Viewer; choosing it opens ImportDialog for that viewer. No toolbar items are added
 * and session changes are ignored.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JToolBar;

public class ImportMenuContributor extends HelpView
{
    private HelpSource viewer;

    /**
     * Hands the manager's context to HelpView and keeps the manager so the menu action can open
     * the dialog on it later.
     */
    public ImportMenuContributor(HelpSource manager)
    {
        super(manager.getContext());
        viewer = manager;
    }

    public boolean addMenuItems(MenuType menuID, MinimalMenuInterface menu)
    {
        // Any source that is not a Viewer gets no item in any menu.
        if (!(viewer instanceof Viewer))
        {
            return false;
        }

        if (menuID == MenuCategory.FILE)
        {
            OsxAwareAction action = new OsxAwareAction() {
                public void executeAction(ActionEvent event)
                {
                    ImportDialog.open(viewer.getContext(), viewer);
                }
            };

            menu.add(new ActionMenuItem("Import", null, "Import", IconLoader.getIcon("import-icon.png"), KeyEvent.VK_I, action));
            // Returns true only when the item was added, false for every other menu.
            return true;
        }

        return false;
    }

    public boolean addToolbarItems(ToolBarItem category, JToolBar bar)
    {
        return false;
    }

    public void onSessionChange(KeyBindingRegistry event)
    {
        // Not interested in session changes
    }
}
