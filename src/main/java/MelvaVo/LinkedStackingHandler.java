/*
 * Handles stacked image-view events and keeps the viewer model's link mode in step with
 * synchronization and multiple selection. createHandler narrows each event to
 * ImageViewStackedEvent and wraps its image view in an ImageViewAdapter. Before setGuiEnabled
 * overrides the model's link mode, it saves the current mode in pendingLinkMode. Once neither
 * synchronization nor multiple selection applies, it writes that mode back, disabled.
 */
package MelvaVo;

import Viewer.Session.ViewLinkMode;

import java.util.EventObject;

/**
 * Stacking tool that switches the frame's linked mode when synchronization or multiple selection changes.
 */
public class LinkedStackingHandler extends BaseTool {

  /**
   * Link mode saved before the first override; null means nothing is waiting to be restored.
   */
  private ViewLinkMode pendingLinkMode = null;
  
  public LinkedStackingHandler(Viewer viewer) {
    super(viewer, ImageViewStackedEvent.class, null, null);
  }

  @Override
  public boolean isSelectedFor(ViewportTool container) {
    return container.isSelected();
  }

  @Override
  public void setSelectedFor(ViewportTool container, boolean selected) {
    container.setSelected(selected);
  }

  public LinkedViewHandler createCineView(ImageViewStackedEvent event) {
    return new ImageViewAdapter(event.getImageView());
  }

  @Override
  public void setGuiEnabled(boolean enableGui, boolean synchronize) {
    super.setGuiEnabled(enableGui, synchronize);
    
    AbstractViewerSession frameState = getViewer().getModel();
    if (synchronize) {
      savePendingLinkMode();
      Log.trace("Enabling manual linked stacking in SynchronizedStackExtended:setGuiEnabled():isSynchronized=true.");
      frameState.setLinkMode(ViewLinkMode.MANUAL_LINKED_STACKING, true);
    }
    else if (isMultipleSelectionActive()) {
      savePendingLinkMode();
      Log.trace("Disabling current linked stacking mode in SynchronizedStackExtended:setGuiEnabled():hasMultipleSelection=true.");
      frameState.setLinkMode(frameState.getLinkMode(), false);
    }
    else {
      ViewLinkMode pendingMode = takePendingLinkMode();
      if (pendingMode != null) {
        Log.trace("Restoring linked mode and disabling it in SynchronizedStackExtended:setGuiEnabled().");
        frameState.setLinkMode(pendingMode, false);
      }
    }
  }

  /**
   * Fills only when empty, so after several overrides in a row the mode from before the first one
   * is kept.
   */
  private void savePendingLinkMode() {
    if (pendingLinkMode == null) {
      pendingLinkMode = getViewer().getModel().getLinkMode();
    }
  }
  
  /**
   * The finally block clears the field after its value is read, so a saved mode is restored at
   * most once.
   */
  private ViewLinkMode takePendingLinkMode() {
    try {
      return pendingLinkMode;
    }
    finally {
      pendingLinkMode = null;
    }
  }

  /**
   * Selection is free unless this tool is selected for the old box and a multiple selection
   * exists; then both the old and new boxes must belong to it.
   */
  public boolean isAllowedSelection(FilmBox _old, FilmBox _new) {
    if (!isSelectedFor(BaseTool.getViewportTool(_old))) return true;

    MultipleSelectionHandler selection = getSelectionState();
    if (!selection.hasMultipleSelection()) return true;

    if (!selection.isPartOfMultipleSelection(_old)) return false;

    return selection.isPartOfMultipleSelection(_new);
  }

  public boolean hasMultipleSelection() {
    return getSelectionState().hasMultipleSelection();
  }

  private MultipleSelectionHandler getSelectionState() {
    return SynchronizedToolFeature.getMultipleSelection(getViewer());
  }

  /** Creates a view for the given image view event. */
  @Override
  public LinkedViewHandler createHandler(EventObject event) {
    return createCineView((ImageViewStackedEvent) event);
  }

}
