/*
 * Adds a template manager entry to the template menu when the template manager is allowed. The
 * entry follows a separator and, when chosen, opens the host's template manager; it is disabled,
 * with an explanatory tooltip, when the host's template service does not support service version
 * 2.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;

public class TemplateMenuCallback extends HelpView { 

  public final TemplateManagerHost host;
  public final TemplateMenuController controller;

  public TemplateMenuCallback(TemplateMenuController menuController, ProtocolRepository repository, TemplateManagerHost listener) {
    super(repository);
    this.controller = menuController;
    this.host = listener;
  }

  /**
   * Returns false, adding nothing, when the template manager is not allowed or the menu is not the
   * template menu.
   */
  @Override
  public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
    if (!TemplateMenuController.isTemplateManagerAllowed()) {
      return false;
    }
    return addTemplateMenuItem(menuType, menu);
  }

  private boolean addTemplateMenuItem(MenuType menuType, MinimalMenuInterface menu) {
    if (menuType != MenuCategory.TEMPLATE_MENU) {
      return false;
    }
    menu.addSeparator();

    ActionMenuItem templateMenuItem = new ActionMenuItem("TemplateManager", "Manage Report Templates...", null, 0, createTemplateManagerAction(host));
    boolean templateManagerSupportedForVersion = host.getTemplateService().supportsTemplateServiceVersion(2);
    templateMenuItem.setEnabled(templateManagerSupportedForVersion);
    // Null when enabled, so a working item shows no tooltip.
    String toolTip = (templateManagerSupportedForVersion) ? null : "The server does not support managing/editing templates.";
    templateMenuItem.setToolTipText(toolTip);
    menu.add(templateMenuItem);
    
    return true;
  }	

  /**
   * The host is resolved to its manager only when the item is chosen, not when the menu is built.
   */
  private ActionEventHandler createTemplateManagerAction(final TemplateManagerHost templateHost) {
    return new ActionEventHandler() {
      @Override
      public void handle(ActionEvent e) {
        templateHost.getManager().showTemplateManager();
      }
    };
  }  
  
}
