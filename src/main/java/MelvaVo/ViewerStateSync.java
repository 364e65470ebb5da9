/*
 * Keeps an ImageStepper and series synchronisation in step with a viewer, and reports to an
 * optional state listener whether any view is active. The constructor registers one listener for
 * layout sequence status and image view selection events. dispose removes both registrations,
 * closes the stepper, detaches synchronisation and reports the final state. refresh switches
 * between advancing the stepper and closing it to synchronise series, guided by the quarter
 * magnification preference.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.rendering.AnchorPoint;

import java.util.EventObject;
import java.util.Iterator;

public class ViewerStateSync {

  private final Viewer viewer;
  private final ImageStepper stepper;
  private final PreferenceNodeInterface preferences;
  private final EventListener viewerEventListener;
  private StateListener stateListener;
  /**
   * True while refresh should keep advancing the stepper.
   */
  private boolean firstUpdate = true;

  public ViewerStateSync(Viewer viewer, PreferenceNodeInterface preferences) {
    this.viewer = viewer;
    this.preferences = preferences;
    stepper = new ImageStepper(this.viewer);
    viewerEventListener = createEventListener(this.viewer);
    stateListener = null;

    // Register for Viewer events.
    this.viewer.addEventListener(LayoutSequenceStatusEvent.class, viewerEventListener);
    this.viewer.addEventListener(ImageViewSelectedEvent.class, viewerEventListener);
  }

  public void setStateListener(StateListener stateListener) {
    this.stateListener = stateListener;
  }

  public void refresh() {
    boolean syncQuarterAngioImages;

    syncQuarterAngioImages = QuarterMagnificationTool.isMagnifyingSelectedSeries(preferences);
    if (firstUpdate) {
      // Stays in this branch only while the stepper reports ready; otherwise the next refresh
      // closes the stepper.
      stepper.advance(syncQuarterAngioImages);
      firstUpdate = stepper.isReady();
    }
    else {
      // The stepper is activated before it is closed, here and in dispose; then series are
      // synchronised and the cycle restarts.
      stepper.activate();
      stepper.close();
      SeriesSynchronizer.synchronize(this.viewer, syncQuarterAngioImages);
      firstUpdate = true;
    }
  }

  public void dispose() {
    viewer.removeEventListener(LayoutSequenceStatusEvent.class, viewerEventListener);
    viewer.removeEventListener(ImageViewSelectedEvent.class, viewerEventListener);
    stepper.activate();
    stepper.close();
    SeriesSynchronizer.detach(viewer);
    // Reported after teardown, so the listener sees the state the views are left in.
    updateStateListener();
  }

  private EventListener createEventListener(final Viewer viewer) {
    return new EventListener() {
      @Override
      public void eventReceived(EventObject event) {
        if (event instanceof LayoutSequenceStatusEvent) {
          // Layout events from other viewers are ignored; selection events are handled whatever
          // their source.
          if (event.getSource() != viewer) {
            return;
          }
          ViewerStateSync.getController(ViewerStateSync.this).activate();
        }
        else if (event instanceof ImageViewSelectedEvent) {
          ViewerStateSync.updateState(ViewerStateSync.this);
          if (QuarterMagnificationTool.isMagnifyingSelectedSeries(
              ViewerStateSync.getPreferences(ViewerStateSync.this))) {
            ViewerStateSync.getController(ViewerStateSync.this).activate();
          }
        }
      }
    };
  }

  private void updateStateListener() {
    if (stateListener == null) {
      return;
    }
    // With quarter magnification only the selected film box's current view counts; with no
    // selected box nothing is reported.
    if (QuarterMagnificationTool.isMagnifyingSelectedSeries(preferences)) {
      FilmBox activeFilmBox = viewer.getSelectedFilmBox();
      if (activeFilmBox == null) {
        return;
      }
      ImageView activeView = activeFilmBox.getCurrentView();
      stateListener.onStateChanged(isViewActive(activeView));
    }
    else {
      // Otherwise false is reported first, then true once at the first active view found across
      // all series views.
      stateListener.onStateChanged(false);
      for (Iterator filmBoxIt = viewer.getImageLayout().getSeriesViews().iterator();
          filmBoxIt.hasNext(); ) {
        FilmBox filmBox = (FilmBox) filmBoxIt.next();
        ImageView[] imageViews = filmBox.getViews();
        for (ImageView imageView : imageViews) {
          if (isViewActive(imageView)) {
            stateListener.onStateChanged(true);
            return;
          }
        }
      }
    }
  }

  private boolean isViewActive(ImageView imageView) {
    // Active means a non-empty, non-volume dataset that is not yet loaded and is anchored anywhere
    // but the centre.
    return imageView != null
        && !imageView.getDataset().isEmpty()
        && !imageView.getDataset().isVolumeBased()
        && !imageView.getDataset().isLoaded()
        && imageView.getRenderContext().getDisplayParameters().getAnchorPoint() != AnchorPoint.Center;
  }

  /**
   * These static accessors give the anonymous event listener access to private state.
   */
  public static ImageStepper getController(ViewerStateSync sync) {
    return sync.stepper;
  }

  public static void updateState(ViewerStateSync sync) {
    sync.updateStateListener();
  }

  public static PreferenceNodeInterface getPreferences(ViewerStateSync sync) {
    return sync.preferences;
  }
}
