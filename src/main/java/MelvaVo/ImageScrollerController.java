/*
 * Controls the image scroller overlay for views in the current layout through one toggle action,
 * exposed as both a menu item and a toolbar item. Turning it on stores the preference and marks
 * the current modality's settings as animated. It then shows the scroller on at most one
 * scrollable view per display set and hides it on the others. While the action is selected,
 * view-selection, series, default-tool and collected-items events re-apply the scroller to the
 * affected view; every event first refreshes whether the action is enabled.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;

public class ImageScrollerController implements EventListener {
   private final ToolContext eventBus;
   private final Action scrollerAction;

   public ImageScrollerController(ToolContext eventBus) {
      this.eventBus = eventBus;
      eventBus.addEventListener(ImageViewSelectedEvent.class, this);
      eventBus.addEventListener(DefaultToolExtension.class, this);
      eventBus.addEventListener(SeriesEvent.class, this);
      eventBus.getContext().addListener(CollectedItemsRecord.class, this);
      OsxAwareAction scrollerAction = new OsxAwareAction() {
         @Override
         public void executeAction(ActionEvent e) {
            // Applies whatever selected state the action holds at the moment it runs.
            setScrollerActive(isSelected(ImageScrollerController.this));
         }
      };
      // Created unselected; the selection lives in the action's SwingSelectedKey value, which
      // isScrollerSelected reads.
      this.scrollerAction = ActionBuilder.createAction("IMAGE-SCROLLER",
         Messages.localize("ImageScrollerHandler.ImageScroller.MenuItem.Label"),
         IconLoader.getIcon("image-scroller.png"),
         Boolean.valueOf(false),
         scrollerAction);
   }

   public void unregisterListeners() {
      eventBus.getContext().removeListener(CollectedItemsRecord.class, this);
      eventBus.removeEventListener(ImageViewSelectedEvent.class, this);
      eventBus.removeEventListener(DefaultToolExtension.class, this);
      eventBus.removeEventListener(SeriesEvent.class, this);
      eventBus.getContext().removeListener(CollectedItemsRecord.class, this);
   }

   private AdvancedLayoutMenuItem createMenuItem() {
      return new AdvancedLayoutMenuItem(scrollerAction);
   }

   /**
    * Each call builds a new item around the same action, so the menu and toolbar items share
    * enabled and selected state.
    */
   public AdvancedLayoutMenuItem getMenuItem() {
      return createMenuItem();
   }

   public AdvancedLayoutMenuItem getToolbarItem() {
      return createMenuItem();
   }

   public void toggleScroller() {
      if (isScrollerEnabled()) {
         setScrollerActive(!isScrollerSelected());
      }
   }

   /**
    * Does nothing without a bus or layout. Otherwise saves the preference, sets the modality's
    * animated flag and the action's selected state, then applies the state to each series view.
    */
   public void setScrollerActive(boolean on) {
      if (eventBus == null || eventBus.getImageLayout() == null) {
         return;
      }
      AppearancePreferenceStore.setShowImageScroller(eventBus.initCloseWindowAction().getPreferenceNode(), on);
      applyModalityDefault(on);

      for(FilmBox displaySet : (List<FilmBox>)eventBus.getImageLayout().getSeriesViews()) {
         applyToDisplaySet(displaySet, on);
      }
   }

   private void applyToDisplaySet(FilmBox displaySet, boolean on) {
      // Display sets that are not showing are skipped.
      if (!displaySet.isShowing()) {
         return;
      }
      applyToView(displaySet.getCurrentView(), on);
   }

   private void applyToView(ImageView imageView, boolean on) {
      // Ignores views whose display set belongs to a viewing area other than the current layout.
      if (eventBus.getImageLayout() != imageView.getDataSource().getViewingArea()) {
         return;
      }
      FilmBox displaySet = imageView.getDataSource();
      // When on but the view cannot scroll, every scroller in its display set is hidden, just as
      // when off.
      if (on && canScroll(imageView)) {
         deactivateOtherViews(displaySet, imageView);
         imageView.showScroller();
      } else {
         deactivateOtherViews(displaySet, null);
      }
   }

   private boolean isScrollerSelected() {
      return ((Boolean)scrollerAction.getValue("SwingSelectedKey")).booleanValue();
   }

   private boolean isScrollerEnabled() {
      return scrollerAction.isEnabled();
   }

   private void applyModalityDefault(boolean selected) {
      if (eventBus == null || eventBus.getImageLayout() == null) {
         return;
      }
      // Uses the modality of the dataset shown in the selected series' current view.
      Modality annotationModel = eventBus.getImageLayout().getSelectedSeriesView().getCurrentView().getDataset().getModality();
      eventBus.initCloseWindowAction().getModalitySettings(ModalityRegistry.forModality(annotationModel)).setAnimated(selected);
      scrollerAction.putValue("SwingSelectedKey", Boolean.valueOf(selected));
   }

   public void setScrollerEnabled(boolean enabled) {
      scrollerAction.setEnabled(enabled);
   }

   @Override
   public void eventReceived(EventObject e) {
      // The enabled state is refreshed before the selected check, so it updates even while the
      // scroller is off.
      setScrollerEnabled(eventBus.getModel().isHandlingEnabled());
      if (!isScrollerSelected()) {
         return;
      }
      if (e instanceof ImageViewSelectedEvent) {
         ImageView imageView = (ImageView)e.getSource();
         applyToView(imageView, true);
      } else if (e instanceof DefaultToolExtension) {
         setScrollerActive(true);
      } else if (e instanceof SeriesEvent) {
         FilmBox displaySet = (FilmBox)e.getSource();
         applyToDisplaySet(displaySet, true);
      } else if (e instanceof CollectedItemsRecord) {
         ViewingArea imageLayout = eventBus.getImageLayout();
         if (imageLayout == null) {
            return;
         }
         FilmBox displaySet = imageLayout.getSelectedSeriesView();
         if (displaySet != null) {
            ImageView imageView = displaySet.getCurrentView();
            if (imageView != null) {
               applyToView(imageView, true);
            }
         }
      }
   }

   /**
    * A null imageView hides the scroller on every view in the set.
    */
   private void deactivateOtherViews(FilmBox displaySet, ImageView imageView) {
      for(int viewIndex = 0; viewIndex < displaySet.getViewCount(); ++viewIndex) {
         ImageView view = displaySet.getView(viewIndex);
         if (view != imageView && view.hasScroller()) {
            view.hideScroller();
         }
      }
   }

   /**
    * Needs more than one image in the dataset and more than one entry in the viewport's sorted
    * stack. Example: 5 images but a stack of 1 gives false.
    */
   public static boolean canScroll(ImageView imageView) {
      if (imageView == null) {
         return false;
      }
      boolean hasMultipleViewsOrFrames = imageView.getViewport().getSortedStack().size() > 1;
      return imageView.getDataset().getImageCount() > 1 && hasMultipleViewsOrFrames;
   }

   public static boolean isSelected(ImageScrollerController controller) {
      return controller.isScrollerSelected();
   }
}
