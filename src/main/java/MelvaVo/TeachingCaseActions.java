/*
 * Creates four teaching-case actions that share one TeachingCaseActionHandler and places them in
 * menus and the toolbar. Activation toggles only the add-image and show-editor actions. The editor
 * window is reached through the handler that the viewer context has registered for the tool key.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class TeachingCaseActions extends HelpView {

    private TeachingFileEditTool componentKey;
    private TeachingCaseActionHandler menuFactory;
    private Action addImageAction;
    private Action showEditorAction;
    private Action addSeriesAction;
    private Action createCollectionAction;

    public TeachingCaseActions(Viewer viewer, TeachingFileEditTool toolKey) {
        super(viewer.getContext());
        this.componentKey = toolKey;
        // The handler must exist before createActions runs, because every action is built with it.
        // Otherwise the actions would hold null.
        menuFactory = new TeachingCaseActionHandler(toolKey);
        createActions();
    }

    @Override
    public void onActivate(boolean isActive) {
        // The add-series and create-collection actions are not toggled here, and they keep
        // whatever enabled state they already have.
        addImageAction.setEnabled(isActive);
        showEditorAction.setEnabled(isActive);
    }

    public TeachingCaseActionHandler getMenuFactory() {
        return menuFactory;
    }

    public void createActions() {
        // Add Image uses mnemonic A and the Ctrl+Space accelerator. Show Editor uses F for both,
        // with no modifier. The other two actions have neither.
        addImageAction = ActionBuilder.createAction("ADD_TEACHING_CASE_IMAGE",
                "Add Teaching Case Image",
                IconLoader.getIcon("add-case.png"),
                Integer.valueOf(KeyEvent.VK_A),
                KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK),
                menuFactory);
        showEditorAction = ActionBuilder.createAction("TEACHING_CASE_EDITOR_FRAME",
                "Show Teaching Case Editor",
                IconLoader.getIcon("case-frame.png"),
                Integer.valueOf(KeyEvent.VK_F),
                KeyStroke.getKeyStroke(KeyEvent.VK_F, 0),
                menuFactory);
        addSeriesAction = ActionBuilder.createAction("ADD_TEACHING_CASE_SERIES",
                "Add Teaching Case Series",
                IconLoader.getIcon("null.png"),
                menuFactory);
        createCollectionAction = ActionBuilder.createAction("CREATE_TEACHING_COLLECTION",
                "Create Teaching Collection",
                IconLoader.getIcon("add-collection.png"),
                menuFactory);
    }

    /**
     * Synchronized on this object. The handler is looked up fresh on each call.
     */
    public synchronized CaseEditorWindow getTeachingCase() {
        return getCaseComponent().getPanel();
    }

    private TeachingFileModule getCaseComponent() {
        // The cast throws ClassCastException if the handler registered for componentKey is not a
        // TeachingFileModule.
        return (TeachingFileModule) getContext().getHandlerFor(componentKey);
    }

    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        // The main menu gets all four actions, and both context menus get only the image and
        // series actions. Any other menu type adds nothing and returns false.
        if (menuType == MenuCategory.MAIN_MENU) {
            menu.add(createMenuItem(addImageAction));
            menu.add(createMenuItem(addSeriesAction));
            menu.add(createMenuItem(showEditorAction));
            menu.add(createMenuItem(createCollectionAction));
            return true;
        } else if (menuType == MenuCategory.CONTEXT_MENU || menuType == MenuCategory.SECONDARY_CONTEXT_MENU) {
            menu.add(createMenuItem(addImageAction));
            menu.add(createMenuItem(addSeriesAction));
            return true;
        }
        return false;
    }

    public boolean addToolbarItems(ToolBarItem tbi, JToolBar toolBar) {
        // Only the EDITORS toolbar gets the add-image and show-editor buttons, followed by a
        // separator. Any other item returns false.
        if (tbi == ToolBarItem.EDITORS) {
            toolBar.add(createToolBarButton(addImageAction));
            toolBar.add(createToolBarButton(showEditorAction));
            toolBar.addSeparator();
            return true;
        }
        return false;
    }
}
