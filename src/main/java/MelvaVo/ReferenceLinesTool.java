/*
 * Viewer tool that toggles reference lines. One checkable action, bound to the R key, is shared by
 * the main menu, the pie menu and the cross-reference toolbar. The selection lives only in the
 * action's SELECTED_KEY. The provider registered in the constructor reads that key for each image
 * view and returns no items when it is off. Running the action refreshes every film box. In BOUNDS
 * mode each view also gets a forward and a backward prior-image swapper next to its dual viewport.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import Viewer.Gui.ViewingArea.ImageView;

import XmlSchema.ViewerLayoutProtocol.ReferenceLineMode;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ReferenceLinesTool extends HelpView
{
   private static final String menuLabel = "Reference Lines";
   private static final String tooltip = "Toggle Reference Lines";
   private static final ImageIcon icon = createIcon();
   private static final int priority = 50;

   private final Action action;

   public ReferenceLinesTool(final Viewer viewer)
   {
      super(viewer.getContext());
      this.action = createAction(viewer);
      // The provider is attached to the viewer state with priority 50. It reads the selection
      // through this tool's action.
      viewer.getViewerState().addTertiaryItem(createLinesProvider(), priority);
   }

   @Override
   public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu)
   {
      // For any other menu type, nothing is added and the method returns false.
      if (menuType != MenuCategory.MAIN_MENU && menuType != MenuCategory.PIE_MENU)
      {
         return false;
      }
      menu.add(wrapMenuItem(action));
      return true;
   }

   @Override
   public void addPieMenuItems(Modality modality, MenuType menuType, MinimalPieMenuInterface pieMenu)
   {
      // Pie entries are added only for MR, CT and PT, and each is marked primary.
      if (isSupportedModality(modality) && menuType == MenuCategory.PIE_MENU)
      {
         final PieMenuItem item = wrapPieMenuItem(action);
         item.setPrimary(true);
         pieMenu.add(item);
      }
   }

   private static boolean isSupportedModality(Modality modality) {
      return (modality == Modality.MR) || (modality == Modality.CT) || (modality == Modality.PT);
   }

   @Override
   public boolean addToolbarItems(ToolBarItem toolbar, JToolBar toolBar)
   {
      if (toolbar != ToolBarItem.CROSS_REFERENCE)
      {
         return false;
      }
      toolBar.add(wrapToolbarButton(action));
      return true;
   }

   @Override
   public void onActivate(boolean activate)
   {
      // Deactivating disables the action and also clears its selection, so no lines are drawn when
      // the tool comes back. Activating leaves the selection as it was.
      action.setEnabled(activate);
      if (!activate)
      {
         action.putValue(Action.SELECTED_KEY, false);
      }
   }

   private static Action createAction(final Viewer viewer)
   {
      return ActionBuilder.createAction(
            menuLabel, menuLabel, tooltip, icon, null, (KeyStroke) KeyStroke.getAWTKeyStroke(KeyEvent.VK_R, 0), false, new OsxAwareAction() {
               @Override
               public void executeAction(ActionEvent event) {
                  toggleLines(viewer);
               }
            });
   }

   private ImageItemProvider createLinesProvider() {
      return new ImageItemProvider()
      {
         @Override
         public List getItems(final ImageView view) {
            if (!isSelected()) {
               return Collections.emptyList();
            }

            // BOUNDS mode adds two swapper items built from the view and its counterpart. Any
            // other mode returns only the dual viewport.
            final boolean bounded = view.getDataSource().getDisplayOptions().getReferenceLineMode() == ReferenceLineMode.BOUNDS;

            final ImageView other = ImageView.getDataSourceFor(view);
            final DualViewport lines = new DualViewport(view, other);

            if (bounded) {
               final PriorImageSwapper prior = PriorImageSwapper.createForward(view, other);
               final PriorImageSwapper later = PriorImageSwapper.createBackward(view, other);
               return CollectionUtilities.finalList(lines, prior, later);
            }
            else {
               return CollectionUtilities.finalList(lines);
            }
         }
      };
   }

   private static ImageIcon createIcon() {
      return IconLoader.getIcon("reference-lines-bounded.png");
   }

   /**
    * The selection must be stored before the refresh, because the provider reads it from the
    * action.
    */
   public void setSelected(final Viewer viewer, final boolean selected) {
      action.putValue(Action.SELECTED_KEY, selected);
      toggleLines(viewer);
   }

   /**
    * This does not change the selection; it only refreshes every film box in the layout.
    */
   public static void toggleLines(final Viewer viewer) {
      for (final Object filmBox : viewer.getImageLayout().getSeriesViews()) {
         ((FilmBox) filmBox).refreshAll();
      }
   }

   /**
    * Unboxes SELECTED_KEY, so it depends on the action holding a Boolean there.
    */
   public boolean isSelected() {
      return (Boolean) action.getValue(Action.SELECTED_KEY);
   }
}
