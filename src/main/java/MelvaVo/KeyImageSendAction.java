/*
 * Groups the key image actions for menus, the PACS toolbar section and a K shortcut, all driven by
 * one KeyImageActions handler built from the composer. Construction sets up the sender, listener
 * and settings, then initActions() builds the RIS send action and the send-mode controls. The
 * primary button takes its command, tooltip and icon from either the PACS menu action or the RIS
 * action, chosen by the stored send location and re-chosen from the toolbar dropdown, which writes
 * the new choice back to settings. The RIS menu item and the dropdown appear only when
 * settings.canSend() is true.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class KeyImageSendAction extends BaseActionGroup
{
   private Action risSendAction;
   private Action risPopupAction;
   private Action pacsPopupAction;
   private Action sendModeAction;
   private JPopupMenu sendModeMenu;
   private KeyImageActions keyImageSender;
   private KeyListener keyShortcutListener;
   private KeyImageController settings;

   public KeyImageSendAction(KeyImageComposer keyImageList)
   {
      super(keyImageList.getContext());
      // keyImageSender and settings must be assigned before initActions(). createActionHandler()
      // returns the sender, and initSendModeActions() reads settings.
      keyImageSender = new KeyImageActions(keyImageList);
      // One listener is created here and registered again on every onSessionChange() call.
      keyShortcutListener = createKeyShortcutListener();
      this.settings = keyImageList.getKeyImageModel();
      initActions();
   }

   private KeyListener createKeyShortcutListener()
   {
      return new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent e)
         {
            // Only the key code is checked here; the binding in onSessionChange() limits the
            // shortcut to K with no modifiers.
            if (e.getKeyCode() == KeyEvent.VK_K)
               keyImageSender.disposeView();
         }
      };
   }

   @Override
   public ActionEventHandler createActionHandler()
   {
      return keyImageSender;
   }

   @Override
   public String getPrimaryLabel()
   {
      return "REMOVE-ALL-KEY-IMAGES";
   }

   @Override
   public String getPrimaryTooltip()
   {
      return "Remove all Key Images";
   }

   @Override
   public ImageIcon getPrimaryIcon()
   {
      return IconLoader.getIcon("del-all-images.png");
   }

   @Override
   public String getSecondaryLabel()
   {
      return "REMOVE-KEY-IMAGE";
   }

   @Override
   public String getSecondaryTooltip()
   {
      return "Remove Key Image";
   }

   @Override
   public ImageIcon getSecondaryIcon()
   {
      return IconLoader.getIcon("del-image.png");
   }

   @Override
   public String getMenuLabel()
   {
      return "SEND-KEY-IMAGE-TO-PACS";
   }

   @Override
   public String getMenuTooltip()
   {
      return "Send Key Image(s) to PACS";
   }

   @Override
   public String getMenuIconName()
   {
      return "send-to-pacs.png";
   }

   @Override
   public void onSessionChange(KeyBindingRegistry registry)
   {
      // Runs for each session change, so each new registry gets the K binding.
      registry.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_K, 0), keyShortcutListener);
   }

   @Override
   public void initActions()
   {
      // The inherited primaryAction and primaryMenuAction are read and written by
      // copyActionProperties(), which initSendModeActions() below may call.
      super.initActions();

      // Must exist before initSendModeActions(), because the RIS branch of copyActionProperties() reads
      // its properties.
      risSendAction = ActionBuilder.createNamedAction(getRisActionId(),
                                                   getRisActionLabel(),
                                                   IconLoader.getIcon(getRisIconFile()),
                                                   null,
                                                   null,
                                                   createActionHandler());
      initSendModeActions();
   }

   private String getRisActionId()
   {
      return "SEND-KEY-IMAGE-TO-RIS";
   }

   private String getRisActionLabel()
   {
      return "Send Key Image(s) to RIS";
   }

   private String getRisIconFile()
   {
      return "send-to-ris.png";
   }

   @Override
   public boolean addMenuItems(MenuType menuType,
                               MinimalMenuInterface menuBuilder)
   {
      boolean result = super.addMenuItems(menuType, menuBuilder);
      // The RIS item goes only into the tools menu (the key image menu), and only when sending is allowed. It then
      // reports true whatever the superclass returned.
      if (menuType == MenuCategory.TOOLS)
      {
         if (settings.canSend())
         {
            // The RIS action is wrapped for the menu builder, so the menu item and the toolbar
            // primary button work from separate objects.
            menuBuilder.add(wrapAction(risSendAction));
            return true;
         }
      }
      return result;
   }

   @Override
   public boolean addToolbarItems(ToolBarItem where, JToolBar toolbar)
   {
      // The PACS section is built entirely here, in order: primary button, optional send-mode
      // dropdown, separator, secondary and tertiary buttons, separator; other sections go to the
      // superclass.
      if (where == ToolBarItem.PACS)
      {
         toolbar.add(createToolbarButton(primaryAction));
         if (settings.canSend())
            toolbar.add(createSendModeControl());
         toolbar.addSeparator();
         toolbar.add(createToolbarButton(secondaryAction));
         toolbar.add(createToolbarButton(tertiaryAction));
         toolbar.addSeparator();
         return true;
      }
      else
         return super.addToolbarItems(where, toolbar);
   }

   @Override
   public void onActivate(boolean active)
   {
      super.onActivate(active);
      // When sending is not allowed the dropdown is never added to the toolbar, so its enabled
      // state is left alone.
      if (settings.canSend())
         sendModeAction.setEnabled(active);
   }

   private void initSendModeActions()
   {
      // The primary button starts as the PACS action; when the last send was not to PACS it is
      // switched to RIS before any popup choice. For example, isSentToPacs() false gives the RIS
      // command, tooltip and icon, and stores "Send To RIS".
      if (settings.isSentToPacs() == false)
         copyActionProperties(getRisActionId());
      // A single handler serves both popup items; copyActionProperties() tells them apart by the
      // event's action command.
      OsxAwareAction popupActionHandler = new OsxAwareAction()
      {
         @Override
         public void executeAction(ActionEvent e)
         {
            copyActionProperties(e.getActionCommand());
         }
      };
      risPopupAction = ActionBuilder.createAction(getRisActionId(),
                                                   getRisActionLabel(),
                                                   IconLoader.getIcon(getRisIconFile()),
                                                   0,
                                                   popupActionHandler);
      // The first argument is getMenuLabel(), the same string copyActionProperties() compares
      // against to pick the PACS branch.
      pacsPopupAction = ActionBuilder.createAction(getMenuLabel(),
                                                    getMenuTooltip(),
                                                    IconLoader.getIcon(getMenuIconName()),
                                                    0,
                                                    popupActionHandler);
      // The popup wraps both popup actions, so it can only be built after they exist.
      sendModeMenu = createPopupMenu();
      sendModeAction = ActionBuilder.createDropdownAction("Send Mode");
   }

   private JPopupMenu createPopupMenu()
   {
      JPopupMenu menu = new JPopupMenu("Key Image Send Menu")
      {
         @Override
         public void show(final Component invoker, final int x, final int y)
         {
            // Refreshing the UI delegates before each show makes the menu use the current look and
            // feel, even if that changed after the menu was built.
            SwingUtilities.updateComponentTreeUI(this);
            super.show(invoker, x, y);
         }
      };
      menu.add(wrapAction(pacsPopupAction));
      menu.add(wrapAction(risPopupAction));
      return menu;
   }

   private JComponent createSendModeControl()
   {
      // Each addToolbarItems() call for the PACS section builds a new control, but all of them
      // share the same dropdown action and popup menu.
      JComponent toolbarSendMode = new ToolbarComponent(sendModeAction, sendModeMenu, getContext().getDisplaySettings());
      return toolbarSendMode;
   }

   /**
    * Any command other than getMenuLabel() selects RIS. For example, "SEND-KEY-IMAGE-TO-PACS"
    * copies the values from primaryMenuAction and stores "Send To PACS", while
    * "SEND-KEY-IMAGE-TO-RIS" copies them from risSendAction.
    */
   private void copyActionProperties(String last)
   {
      if (last.equals(getMenuLabel()))
      {
         primaryAction.putValue(Action.ACTION_COMMAND_KEY, primaryMenuAction.getValue(Action.ACTION_COMMAND_KEY));
         primaryAction.putValue(Action.SHORT_DESCRIPTION, primaryMenuAction.getValue(Action.SHORT_DESCRIPTION));
         primaryAction.putValue(Action.LARGE_ICON_KEY, primaryMenuAction.getValue(Action.LARGE_ICON_KEY));
         settings.setLastSendLocation("Send To PACS");
      }
      else
      {
         primaryAction.putValue(Action.ACTION_COMMAND_KEY, risSendAction.getValue(Action.ACTION_COMMAND_KEY));
         primaryAction.putValue(Action.SHORT_DESCRIPTION, risSendAction.getValue(Action.SHORT_DESCRIPTION));
         primaryAction.putValue(Action.LARGE_ICON_KEY, risSendAction.getValue(Action.LARGE_ICON_KEY));
         settings.setLastSendLocation("Send To RIS");
      }
   }
}
