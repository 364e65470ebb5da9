/*
 * Drop target for the viewing area panel that accepts three kinds of transfer: an image view, one
 * persistent series reference, and an item holder with several series references. While dragging,
 * it validates the transfer, shows any rejection message on the panel's drag animation layer and
 * marks each targeted viewport as accepted or rejected, leaving the rest unmarked. On drop it
 * clears those marks, and acceptTransfer swaps two views' contents, loads one series into the
 * target view, or spreads the held series over the targeted viewports. Validation honours viewport
 * locking through the viewer's affinity controller.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DragAnimationLayerRegistry;
import com.syrobex.lib.guiutilities.dnd.DropTargetGenericDragEvent;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ViewingAreaDropTargetListener extends ViewDropListener {
  /**
   * Localized once when the class loads; the singular text serves image view and single series
   * drops, the plural one item holder drops.
   */
  private static final String viewportLockedWarning = Messages.localize("ViewingAreaDragAndDropTargetListener.ViewportIsLocked.Warning.Message");
    private static final String viewportsLockedWarning = Messages.localize("ViewingAreaDragAndDropTargetListener.ViewportsAreLocked.Warning.Message");

  /**
   * Uses the viewing area's own panel as the target component.
   */
  public ViewingAreaDropTargetListener(ViewingArea viewingArea) {
    this(viewingArea, viewingArea.getPanel());
  }

  public ViewingAreaDropTargetListener(ViewingArea viewingArea, JComponent targetComponent) {
    super(viewingArea, targetComponent, ImmutableList.of(DropFlavors.IMAGE_VIEW_FLAVOR, DropFlavors.PERSISTENT_IMAGE_ID_FLAVOR, DropFlavors.OBJECT_FLAVOR));
  }

  @Override
  public void drop(DropTargetDropEvent event) {
    // Clears every viewport's accepted or rejected mark before handing the drop to the base class.
    resetDropStates();
    super.drop(event);
  }

  @Override
  public String checkDrop(Transferable transfer, ImageView targetView, Point point, DropTargetEvent event) {
    // Only an empty string lets validation continue; any other text from the base check, including
    // a single space, is returned unchanged.
    String transferException = super.checkDrop(transfer, targetView, point, event);
    if (!"".equals(transferException)) {
      return transferException;
    }

    return validateDrop(transfer, targetView, point, isCopyAction(event));
  }

  public void resetDropStates() {
    for (FilmBox viewport : (List<FilmBox>) getViewingArea().getSeriesViews()) {
      viewport.setDropResult(DropResult.NONE);
    }
  }

  /**
   * Pairs series views with mapped indices position by position; both lists are sized from the
   * same series view list. A viewport whose mapped index is -1 is set to NONE; the others get
   * DROP_ACCEPTED together with their position in the drop order, or DROP_REJECTED.
   */
  public void updateDropStates(int[] dropIndices, boolean acceptableDrop) {
    ImmutableList mappedIndices = getMappedIndices(dropIndices);
    List seriesViews = LayoutUtils.getSeriesViews(getViewingArea());

    Preconditions.checkState(mappedIndices.size() == seriesViews.size());

    Iterator seriesViewIter = seriesViews.iterator();
    Iterator mappedIndicesIter = mappedIndices.iterator();
    while (mappedIndicesIter.hasNext()) {
      Integer mappedIndex = (Integer) mappedIndicesIter.next();
      FilmBox seriesView = (FilmBox) seriesViewIter.next();

      DropResult result = dropResult(mappedIndex.intValue(), acceptableDrop);

      if (result == DropResult.DROP_ACCEPTED) {
        seriesView.setDropResult(result, mappedIndex.intValue());
      } else {
        seriesView.setDropResult(result);
      }
    }
  }

  /**
   * For each viewport position, the position of that viewport in dropIndices, or -1 when it is not
   * a target.
   */
  public ImmutableList getMappedIndices(int[] dropIndices) {
    return buildIndexList(dropIndices, LayoutUtils.getSeriesViews(getViewingArea()).size());
  }

  /**
   * Example: dropIndices {2, 0} with count 3 gives [1, -1, 0], so viewport 0 is the second target,
   * viewport 1 none and viewport 2 the first. An empty array gives all -1.
   */
  public static ImmutableList buildIndexList(int[] dropIndices, int count) {
    ImmutableList.Builder builder = ImmutableList.builder();
    for (int i = 0; i < count; i++) {
      builder.add(indexOf(dropIndices, i));
    }

    return builder.build();
  }

  /**
   * -1 (not a target) yields NONE whatever acceptableDrop is; e.g. 0 with false yields
   * DROP_REJECTED.
   */
  public static DropResult dropResult(int mappedIndex, boolean acceptableDrop) {
    if (mappedIndex < 0) {
      return DropResult.NONE;
    }
    return acceptableDrop ? DropResult.DROP_ACCEPTED : DropResult.DROP_REJECTED;
  }

  /**
   * Linear scan returning the first matching position, so a repeated value maps to its earliest
   * occurrence.
   */
  private static int indexOf(int[] array, int value) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == value) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void dragExit(DropTargetEvent event) {
    DragAnimationLayer dragAnimationLayer = DragAnimationLayerRegistry.lookup(getTargetComponent());
    dragAnimationLayer.clearMessage(getTargetComponent());
    resetDropStates();
  }

  @Override
  public void dragOver(DropTargetDragEvent event) {
    // Recomputes the message and the viewport marks on every pointer move.
    updateDragFeedback(event);
  }

  @Override
  public void dropActionChanged(DropTargetDragEvent event) {
    // Refreshes feedback when the drop action changes, e.g. between copy and move; validateDrop's
    // lock checks take whether the action is a copy.
    updateDragFeedback(event);
  }

  private void updateDragFeedback(DropTargetDragEvent event) {
    // The allowed flag decides accepted versus rejected, while the drop indices decide which
    // viewports get marked at all; with no target view or an unsupported flavor every viewport
    // ends up NONE.
    boolean allowed = checkDragAllowed(event, getTargetComponent());

    ImageView targetImage = getImageViewAt(event, event.getLocation());
    int[] dropIndices = getDropIndices(targetImage, event.getLocation(), event.getTransferable());

    updateDropStates(dropIndices, allowed);
  }

  /**
   * The viewing area's panel, used to find the drag animation layer and as the coordinate space
   * that event locations are converted from.
   */
  public JComponent getTargetComponent() {
    return getViewingArea().getPanel();
  }

  /**
   * An empty string or a single space both count as allowed and clear the message; any other text
   * is traced and shown on the drag animation layer, and the drag is reported as not allowed.
   */
  public boolean checkDragAllowed(DropTargetDragEvent event, JComponent targetComponent) {
    DragAnimationLayer dragAnimationLayer = DragAnimationLayerRegistry.lookup(targetComponent);

    String transferException = updateDragState(event);
    if (!"".equals(transferException) && !" ".equals(transferException)) {
      DebugUtilities.printTrace("Drag&drop rejected " + transferException);
      DropTargetGenericDragEvent dragEvent = new DropTargetGenericDragEvent(event);
      dragAnimationLayer.displayMessage(dragEvent, transferException, 1);
      return false;
    } else {
      dragAnimationLayer.clearMessage(targetComponent);
      return true;
    }
  }

  /**
   * Returns an empty array when there is no view under the pointer or the transfer lacks
   * OBJECT_FLAVOR, so only transfers offering that flavor mark viewports.
   */
  public int[] getDropIndices(ImageView targetImage, Point point, Transferable transfer) {
    int[] ERROR = new int[0];

    if (targetImage == null) {
      return ERROR;
    }

    if (transfer.isDataFlavorSupported(DropFlavors.OBJECT_FLAVOR)) {

      FilmBox defaultViewport = targetImage.getDataSource();
      return getDropIndicesForViewport(defaultViewport, point);
    }

    return ERROR;
  }

  /**
   * Converts the point from panel coordinates into the viewport's own coordinates before the
   * layout mapper resolves which viewport indices it covers.
   */
  public int[] getDropIndicesForViewport(FilmBox viewport, Point point) {
    Point targetPoint = SwingUtilities.convertPoint(getTargetComponent(), point, viewport);
    return ViewportLayoutMapper.resolveTargetIndices(viewport, viewport.getBounds(), targetPoint);
  }

  /**
   * Only drag and drop events carry a drop action here; any other event type throws
   * IllegalArgumentException, and the result is true only for exactly ACTION_COPY.
   */
  private static boolean isCopyAction(DropTargetEvent targetEvent) {

    if (targetEvent instanceof DropTargetDragEvent) {
      DropTargetDragEvent event = (DropTargetDragEvent) targetEvent;
      return (event.getDropAction() == DnDConstants.ACTION_COPY);
    }

    if (targetEvent instanceof DropTargetDropEvent) {
      DropTargetDropEvent event = (DropTargetDropEvent) targetEvent;
      return (event.getDropAction() == DnDConstants.ACTION_COPY);
    }

    throw new IllegalArgumentException("Unexpected event type: " + targetEvent);
  }

  /**
   * Checks flavors in a fixed order: an image view first, then a single series reference,
   * otherwise the transfer is treated as an item holder. Returns an empty string when the drop may
   * proceed.
   */
  private String validateDrop(Transferable transfer, ImageView targetImage, Point point, boolean isCopyEvent) {
    if (transfer.isDataFlavorSupported(DropFlavors.IMAGE_VIEW_FLAVOR)) {
      ImageView srcImageView = (ImageView) getTransferData(transfer);
      return validateViewDrop(srcImageView, targetImage, isCopyEvent);
    }

    if (transfer.isDataFlavorSupported(DropFlavors.PERSISTENT_IMAGE_ID_FLAVOR)) {
      PersistentImageId dropRef = (PersistentImageId) getTransferData(transfer);
      if (!canDropSeries(dropRef, targetImage, isCopyEvent)) {
        return viewportLockedWarning;
      }
    } else if (!canDropDatasets(targetImage, transfer, point, isCopyEvent)) {
      return viewportsLockedWarning;
    }

    return "";
  }

  /**
   * Returns a single space, not a warning, when source and target share a viewport, when a usable
   * source series is not found by UID in the target viewer's model, or when an unusable source
   * sits at a different viewport index. Only past those checks does the viewport lock decide.
   */
  private static String validateViewDrop(ImageView srcView, ImageView targetView, boolean isCopyEvent) {
    FilmBox srcViewport = srcView.getDataSource();

    if (srcViewport.equals(targetView.getDataSource())) {
      return " ";
    }

    ImageSeries srcSeries = srcViewport.getSeries();
    if (isReaderUsable(srcSeries)) {
      if (!isSeriesInViewport(srcSeries, targetView.getCurrentObject())) {
        return " ";
      }
    } else if (!isSameViewport(srcViewport, targetView.getDataSource())) {
      return " ";
    }

    if (!verifyViewportLock(null, srcSeries, targetView, isCopyEvent)) {
      return viewportLockedWarning;
    }

    return "";
  }

  private static boolean isReaderUsable(ImageSeries series) {
    return !series.isVolumeBased() && !series.isEmpty();
  }

  private static boolean isSeriesInViewport(ImageSeries series, ToolContext helpTopic) {
    return (findSeriesByUid(helpTopic, series.getSeriesHeader().getSeriesInstanceUid()) != null);
  }

  /**
   * Compares positions in the viewing area rather than the viewport objects.
   */
  private static boolean isSameViewport(FilmBox srcViewport, FilmBox destViewport) {
    return (srcViewport.findIndexInArea() == destViewport.findIndexInArea());
  }

  /**
   * Checks the viewport lock of every viewport the items would be dropped on, using the first item's series.
   */
  private boolean canDropDatasets(ImageView targetImage, Transferable transfer, Point point, boolean isCopyEvent) {
    int[] dropIndices = getDropIndices(targetImage, point, transfer);
    List seriesViews = LayoutUtils.getSeriesViews(targetImage.getCurrentObject().getImageLayout());
    ItemHolder dropRefs = (ItemHolder) getTransferData(transfer);

    for (int i = 0; i < dropIndices.length; i++) {
      PersistentImageId seriesRef = (PersistentImageId) dropRefs.getItems().get(0); // first series used for viewport lock check
      ImageView targetView = ((FilmBox) seriesViews.get(dropIndices[i])).getView(0);
      if (!canDropSeries(seriesRef, targetView, isCopyEvent)) {
        return false;
      }
    }
    return true;
  }

  /**
   * False when the target viewer's model has no series with that UID; otherwise the lock is
   * checked by that series' study UID.
   */
  private static boolean canDropSeries(PersistentImageId seriesRef, ImageView targetView, boolean isCopyEvent) {
    SessionSeries series = findSeriesByUid(targetView.getCurrentObject(), seriesRef.getSeriesInstanceUid());
    if (series == null) {
      return false;
    }

    return verifyViewportLock(series.getSeriesHeader().getStudyInstanceUid(), null, targetView, isCopyEvent);
  }


  /**
   * At most one of studyInstanceUid and srcSeries may be non-null; a non-null study UID selects
   * the study-based affinity check, otherwise the series-based one runs. With locking disabled
   * every drop passes.
   */
  private static boolean verifyViewportLock(String studyInstanceUid, ImageSeries srcSeries, ImageView targetView, boolean isCopyEvent) {
    Preconditions.checkArgument(studyInstanceUid == null || srcSeries == null);

    ViewportAffinityController affinity = ViewportAffinityPlugin.getAffinity(targetView.getCurrentObject());
    if (!affinity.isViewportLockingEnabled()) {
      return true;
    }

    return (studyInstanceUid != null)
      ? affinity.verifyViewportAffinity(studyInstanceUid, targetView.getDataset(), isCopyEvent)
      : affinity.verifyViewportAffinity(srcSeries, targetView.getDataset(), isCopyEvent);
  }

  /**
   * Dispatches in the same flavor order as validateDrop and reports the drop as handled in every
   * case, including a transfer matching no flavor.
   */
  @Override
  public boolean acceptTransfer(Transferable transfer, ImageView targetView, DropTargetDropEvent event) {
    // Taken before the transfer changes the view, so the trace names the view as it was.
    String targetViewInfo = targetView.toString();

    if (transfer.isDataFlavorSupported(DropFlavors.IMAGE_VIEW_FLAVOR)) {
      ImageView srcView = (ImageView) getTransferData(transfer);
      moveViewContent(srcView, targetView);
    }
    else if (transfer.isDataFlavorSupported(DropFlavors.PERSISTENT_IMAGE_ID_FLAVOR)) {
      PersistentImageId dropRef = (PersistentImageId) getTransferData(transfer);
      dropSeriesOnView(dropRef, targetView);
    }
    else if (transfer.isDataFlavorSupported(DropFlavors.OBJECT_FLAVOR)) {
      ItemHolder holder = (ItemHolder) getTransferData(transfer);
      dropDatasets(holder, targetView, event);
    }

    DebugUtilities.printTrace("Drag and drop into " + targetViewInfo + " handled.");
    return true;
  }

  /**
   * Pairs drop indices with held items in order, loading item i into the first view of viewport
   * dropIndices[i]. Viewports left over when there are more indices than items are filled through
   * setGridContents with a layout id built from the first item's series. E.g. indices {4, 5, 6}
   * with one item: viewport 4 gets the item, {5, 6} get grid contents.
   */
  private void dropDatasets(ItemHolder holder, ImageView targetImage, DropTargetDropEvent event) {
    ViewingArea viewingArea = targetImage.getCurrentObject().getImageLayout();

    // Indices are re-resolved from the event's location, the same way as during the drag.
    ImageView targetView = getImageViewAt(event, event.getLocation());
    int[] dropIndices = getDropIndices(targetView, event.getLocation(), event.getTransferable());
    int i;
    for (i = 0; i < dropIndices.length && i < holder.getItems().size(); i++) {
      FilmBox viewport = viewingArea.getSeriesView(dropIndices[i]);
      PersistentImageId dropRef = (PersistentImageId) holder.getItems().get(i);
      dropSeriesOnView(dropRef, viewport.getView(0));
    }

    if (i < dropIndices.length) {
      int[] remainingDropIndices = new int[dropIndices.length - i];
      // j fills the new array from 0 while i continues from where the pairing stopped, e.g. 4
      // indices and 2 items copy dropIndices[2] and dropIndices[3].
      for (int j = 0; i < dropIndices.length; i++) {
        remainingDropIndices[j++] = dropIndices[i];
      }

      PersistentImageId dropRef = (PersistentImageId) holder.getItems().get(0);
      SessionSeries series = findSeriesByUid(targetImage.getCurrentObject(), dropRef.getSeriesInstanceUid());
      SimpleOrderId layoutId = new SimpleOrderId(series.getSeriesHeader());
      viewingArea.setGridContents(remainingDropIndices, layoutId);
    }

    // One viewer event is fired after all viewports are set, rather than one per viewport.
    ToolContext viewer = targetImage.getCurrentObject();
    viewer.fireEvent(new ViewerEvent(viewer));

    // A single target viewport receiving several series is made a key image viewport unless it
    // already is one.
    if ((dropIndices.length == 1) && (holder.getItems().size() > 1)) {
      FilmBox dropViewport = viewingArea.getSeriesView(dropIndices[0]);
      if (!KeyImageManager.isKeyImage(dropViewport)) {
        KeyImageManager.addKeyImage(dropViewport);
      }
    }
  }

  private static void moveViewContent(ImageView srcView, ImageView targetView) {
    DebugUtilities.printTrace("Handling drag and drop from " + srcView + " into " + targetView + ".");
    ToolContext targetViewer = targetView.getCurrentObject();
    targetViewer.onSwapImages(srcView, targetView);
  }

  /**
   * Does nothing when the viewer has no series with that UID. Otherwise loads the series (or, in
   * key image mode, the series its images come from), shows the key image layout dialog at the
   * mouse pointer for a PR series, then dispatches the series to the target view's viewport index.
   */
  private static void dropSeriesOnView(PersistentImageId persistentSeriesId, ImageView targetView) {
    DebugUtilities.printTrace("Handling drag and drop from " + persistentSeriesId + " into " + targetView + ".");
    Viewer viewer = (Viewer) targetView.getCurrentObject();

    SessionSeries series = findSeriesByUid(viewer, persistentSeriesId.getSeriesInstanceUid());
    if (series == null) {
      return;
    }

    applyKeyImageSelection(viewer, series);

    if (series.getModality() == Modality.PR) {
      promptKeyImagesLayout(viewer, MouseInfo.getPointerInfo().getLocation());
    }
    viewer.getHangingProtocolController().getImageLoader().dispatchImage(targetView.getDataSource().findIndexInArea(),
        series, -1, persistentSeriesId, null, true);
  }

  private static void applyKeyImageSelection(Viewer viewer, SessionSeries s) {
    ImmutableSet seriesToLoad = ImmutableSet.of(s);

    // In key image mode (key images tiled), the series that the key images show are loaded
    // instead of the series itself.
    if (AppearancePreferenceStore.isKeyImagesTile(viewer.getDisplaySettings().getPreferenceNode())) {
      seriesToLoad = ImmutableSet.copyOf(getShownSeries(s.getImageSeries(0)));
    }

    ViewerSeriesLoader.loadSeries(viewer, seriesToLoad);
  }

  // The series that the images of a key image series come from; a plain series shows only itself.
  private static List getShownSeries(ImageSeries images) {
    // Keeps first-seen order and skips duplicates with a linear contains check.
    List shown = new ArrayList();
    for (Iterator i = images.getImageIds().iterator(); i.hasNext();) {
      SessionSeries source = images.resolveSeries((ImageId) i.next()).getDataset();
      if (!shown.contains(source)) {
        shown.add(source);
      }
    }
    return shown;
  }

  /**
   * Looks up by UID in the viewer's model; callers treat null as an absent series.
   */
  private static SessionSeries findSeriesByUid(ToolContext viewer, String seriesUid) {
    return viewer.getModel().findSeries(seriesUid);
  }

  private static void promptKeyImagesLayout(Viewer viewer, Point location) {
    showKeyImagesLayoutDialog(viewer.getDisplaySettings().getPreferenceNode(), location);
  }

  private static void showKeyImagesLayoutDialog(PreferenceNodeInterface preferences, Point location) {
    String header = Messages.localize("ViewingAreaDragAndDropTargetListener.KeyImagesLayout.Dialog.Title");

    // The four localized lines are joined with no separator, so any spacing must be inside the
    // messages themselves.
    String message =
      Messages.localize("ViewingAreaDragAndDropTargetListener.KeyImagesLayout.Dialog.Message.Line1") +
      Messages.localize("ViewingAreaDragAndDropTargetListener.KeyImagesLayout.Dialog.Message.Line2") +
      Messages.localize("ViewingAreaDragAndDropTargetListener.KeyImagesLayout.Dialog.Message.Line3") +
      Messages.localize("ViewingAreaDragAndDropTargetListener.KeyImagesLayout.Dialog.Message.Line4");

    String preferenceKey = "Key Images Behaviour";

    DialogUtils.showSmartTooltip(header, message, location, preferences, preferenceKey);
  }
}
