/*
 * Exposes one preferences panel as its only menu item and contributes nothing to other menus.
 * handleEvent fills the given panel with a single InstantMessagingAction, built from the viewer
 * and chat controller passed in at construction, and ties that action's lifetime to the viewer.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import javax.swing.Action;

public class ActionProvider extends HelpView {

   private final Viewer viewer;
   private final ChatPanelController menuModel;
   private final NotificationPreferences series;

   public ActionProvider(Viewer viewer, ChatPanelController menuModel,
                         NotificationPreferences series) {
      super(viewer.getContext());
      this.viewer = viewer;
      this.menuModel = menuModel;
      this.series = series;
   }

   @Override
   public ImmutableList getMenuItems() {
      return ImmutableList.of(new MessagingPreferencePanel(series, getContext().getPreferenceRoot()));
   }

   @Override
   public boolean addMenuItems(MenuType menuType,
         MinimalMenuInterface menu) {
      return false;
   }

   @Override
   public boolean handleEvent(ImageListPanel el) {
      final InstantMessagingAction action = createAction(el);

      // The action is unregistered when the viewer closes, so it does not outlive the viewer it
      // was created for.
      viewer.addViewerListener(new ViewerListener() {

         @Override
         public void onClosed(Viewer context) {
            action.unregister();
         }
      });

      // The panel's previous items are replaced by a list holding just this action.
      el.setItems(Arrays.asList(new Action[]
      { action }));
      // Returning true reports the event as handled.
      return true;
   }

   private InstantMessagingAction createAction(ImageListPanel el) {
      return new InstantMessagingAction(viewer, menuModel, el);
   }

}
