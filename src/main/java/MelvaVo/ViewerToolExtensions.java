/*
 * Forwards menu and toolbar requests to each tool extension returned by a ToolExtenderProvider
 * built for the viewer, and reports whether any of them added items. A ViewerMenuExtender for the
 * same viewer is created alongside it and is only exposed through its getter.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.util.List;

import javax.swing.JToolBar;

/**
 * Contributes menu and toolbar items from the synchronized tool extenders of a viewer.
 */
public class ViewerToolExtensions extends HelpView {
    private final ViewingAreaSettings toolExtenderRegistry;
    private final MultipleSelectionHandler menuExtender;

    public ViewerToolExtensions(Viewer viewerFrame) {
        super(viewerFrame.getContext());
        menuExtender = new ViewerMenuExtender(viewerFrame);
        toolExtenderRegistry = new ToolExtenderProvider(viewerFrame);
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        boolean addedItems = false;
        for (BaseTool toolExtension : (List<BaseTool>) toolExtenderRegistry.getSynchronizedToolExtenders()) {
            // The compound OR still calls every extension after one returns true; the result is
            // true if at least one added items, and false for an empty list.
            addedItems |= toolExtension.addMenuItems(menuType, menu);
        }
        return addedItems;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem toolbarItem, JToolBar toolbarPanel) {
        boolean addedItems = false;
        for (BaseTool toolExtension : (List<BaseTool>) toolExtenderRegistry.getSynchronizedToolExtenders()) {
            // Same accumulation as for menus: every extension is called, and any true makes the
            // result true.
            addedItems |= toolExtension.addToolbarItems(toolbarItem, toolbarPanel);
        }
        return addedItems;
    }

    public MultipleSelectionHandler getMenuExtender() {
        return menuExtender;
    }

    public ViewingAreaSettings getToolExtenderRegistry() {
        return toolExtenderRegistry;
    }
}
