/*
 * Adds viewer entries to the tools menu and a launch button to the toolbar, both built by the
 * MenuBarHandler, and supplies one DefaultController as the menu items.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.JToolBar;

public final class ViewerMenuContributor extends ToolbarContributorBase
{
  private final MenuBarHandler menuHandler;
  
  public ViewerMenuContributor(ViewerContext context, MenuBarHandler menuBarHandler)
  {
    super(context, menuBarHandler);
    menuHandler = menuBarHandler;
  }
  
  @Override
  public ImmutableList getMenuItems()
  {
    ProtocolRepository eventBus = getContext();
    // A new controller is built on each call from the ViewerModule2 entry looked up in the
    // context.
    return ImmutableList.of(new DefaultController(eventBus, (ModelHandle)eventBus.lookup(ViewerModule2.class), menuHandler));
  }
  
  @Override
  public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu)
  {
    if (menuType != ViewingMenuTypes.TOOLS_MENU) {
      return false;
    }
    return menuHandler.addToMenu(menu);
  }
  
  @Override
  public boolean addToolbarItems(ToolBarItem item, JToolBar toolBar)
  {
    // The button is added only when the base class accepts the item and the handler returns a
    // button. Otherwise the method returns false and nothing is added.
    if (!super.addToolbarItems(item, toolBar)) {
      return false;
    }
    ToolbarComponent button = menuHandler.createLaunchButton();
    if (button == null) {
      return false;
    }
    toolBar.add(button);
    return true;
  }
}
