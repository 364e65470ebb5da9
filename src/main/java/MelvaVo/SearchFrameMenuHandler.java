/*
 * Contributes a search action to the tools menu and the search toolbar, enabled only while the
 * context's search frame is not busy. The enabled state is checked again when the view is
 * activated or deactivated and whenever a tab is added to or removed from a search-frame dialog.
 * Running the action resets the search frame and then shows it with "PatientSearch".
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class SearchFrameMenuHandler extends HelpView {
   
   private final Action searchAction;

   public SearchFrameMenuHandler(HelpSource owner) {
      super(owner.getContext());
      // One action object is created here and given to both the menu item and the toolbar button.
      this.searchAction = createSearchAction(owner.getContext());
   }

   @Override
   public void addTabs(DialogType type_, JTabbedPane tabs_) {
      // Tab panes of other dialog types get no listener.
      if (type_ != DialogType.SEARCH_FRAME)
         return;

      // Each tab added or removed triggers a new check of the busy state.
      tabs_.addContainerListener(new ContainerListener() {

         @Override
         public void componentAdded(ContainerEvent e_) {
            refreshState(SearchFrameMenuHandler.this);
         }

         @Override
         public void componentRemoved(ContainerEvent e_) {
            refreshState(SearchFrameMenuHandler.this);
         }
      });
   }

   private void updateSearchEnabled() {
      // Without a search frame the enabled state is left unchanged.
      if (getContext().getSearchFrame() == null)
         return;

      searchAction.setEnabled(!getContext().getSearchFrame().isBusy());
   }

   @Override
   public boolean addMenuItems(MenuType type, MinimalMenuInterface menu) {
      // Returns false for every menu but the tools menu, and true once the item is added.
      if (type != MenuCategory.TOOLS)
         return false;

      menu.add(createMenuItem(searchAction));
      return true;
   }

   @Override
   public boolean addToolbarItems(ToolBarItem type, JToolBar bar) {
      // Adds a button only to the search toolbar and reports whether it did.
      if (type != ToolBarItem.PACS_SEARCH)
         return false;

      bar.add(createToolBarButton(searchAction));
      return true;
   }

   @Override
   public void onActivate(boolean active) {
      // Activation and deactivation both check the busy state again.
      updateSearchEnabled();
   }

   private static Action createSearchAction(final ProtocolRepository bus) {
      // Mnemonic S and accelerator Shift+slash.
      return ActionBuilder.createNamedAction(
         "SEARCH",
         "Search Frame",
         IconLoader.getIcon("search-16.png"),
         Integer.valueOf(java.awt.event.KeyEvent.VK_S),
         KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_SLASH, java.awt.event.InputEvent.SHIFT_MASK),
         new OsxAwareAction() {
            @Override
            public void executeAction(ActionEvent evt) {
               // Resetting first clears the frame's previous state before it is shown.
               bus.getSearchFrame().reset();
               bus.getSearchFrame().show("PatientSearch");
            }
         }
      );
   }

   public static void refreshState(SearchFrameMenuHandler that) {
      that.updateSearchEnabled();
   }
}
