/*
 * Steps every series view, or only the selected one, through up to four pan positions, one per
 * corner of the visible area, after zooming the image with computeFitZoom. The step field holds
 * the current corner index, with -1 meaning not started. advance and reset move it forward or
 * backward and fire a ToggleEvent when leaving -1, while activate returns it to -1. applyToViewer
 * walks the displays and moveToAnchor pans each view. A StepCallback writes the reached index and
 * the end and start flags back into this instance. The display's anchor point sets the corner
 * order, and corners whose pan positions coincide are skipped.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.jai.JaiSliceToScreenConverter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ImageStepper implements ViewerControl {
  public static final int NO_STEP = -1;
  private static final int CORNER_COUNT = 4;
  private static final int FIRST_INDEX = 0;
  private static final int LAST_INDEX = 3;
  private static final double UNIT_SCALE = 1.0;
  private static final double DOUBLE_SCALE = 2.0;
  public static final double MIN_FIT_RATIO = 0.1;
  public static final double MAX_FIT_RATIO = 0.5;
  /**
   * Corner sequences indexed by step 0 to 3: a Right anchor starts top-right and goes clockwise, a
   * Left anchor starts top-left and goes counter-clockwise.
   */
  private static final Corner[] CLOCKWISE_CORNERS;
  private static final Corner[] COUNTER_CLOCKWISE_CORNERS;
  private final Viewer viewer;
  /**
   * Current corner index from 0 to 3, or -1 before the first advance or reset and after activate.
   */
  private int step;
  /**
   * Set by the callback when a forward move finds no further distinct corner; cleared by reset and
   * activate.
   */
  private boolean forwardBlocked;
  /**
   * Set by the callback when a backward move finds no earlier distinct corner; cleared by advance
   * and activate.
   */
  private boolean backwardBlocked;

  public ImageStepper(final Viewer viewer) {
    this.step = -1;
    this.forwardBlocked = false;
    this.backwardBlocked = false;
    this.viewer = viewer;
  }

  @Override
  public boolean isReady() {
    // True while the step is below the last index 3 and no earlier forward move reported
    // onReachedEnd.
    return this.step < 3 && !this.forwardBlocked;
  }

  @Override
  public boolean isVisible() {
    // True when not started (-1) or past corner 0, unless a backward move already reported
    // onReachedStart.
    return (this.step == -1 || this.step > 0) && !this.backwardBlocked;
  }

  @Override
  public void activate() {
    // Only a started stepper fires the switch-off event; at -1 no event is fired.
    if (this.step != -1) {
      this.viewer.fireEvent(new ToggleEvent(this.viewer, false));
    }
    this.step = -1;
    this.forwardBlocked = false;
    this.backwardBlocked = false;
  }

  @Override
  public void refresh() {
    // Runs a forward step on all series views, so each call moves one corner further.
    this.advance(false);
  }

  @Override
  public void reset() {
    this.ensureStarted();
    // From -1 the step is first set to 4, so the decrement below lands on the last corner, 3; a
    // step already at 0 stays clamped at 0.
    if (this.step == -1) {
      this.step = 4;
    }
    if (--this.step < 0) {
      this.step = 0;
    }
    this.forwardBlocked = false;
    // Backward pass over all series views; the callback can move the step further back when
    // corners coincide.
    applyToViewer(this.viewer, this.step, false, this.createCallback(), false);
  }

  @Override
  public void dispose() {
    // Re-applies the current step forward without changing it; at -1 applyToView returns before
    // zooming.
    applyToViewer(this.viewer, this.step, true, this.createCallback(), false);
  }

  @Override
  public void close() {
    // Fires the switch-off event but leaves the step and flags as they are, unlike activate.
    this.viewer.fireEvent(new ToggleEvent(this.viewer, false));
  }

  public void advance(final boolean currentViewOnly) {
    // ensureStarted fires the start event at -1, and the increment then turns -1 into 0; a step of
    // 3 stays clamped at 3.
    this.ensureStarted();
    if (++this.step > 3) {
      this.step = 3;
    }
    this.backwardBlocked = false;
    applyToViewer(this.viewer, this.step, true, this.createCallback(), currentViewOnly);
  }

  private void ensureStarted() {
    // Only signals the start; callers change the step themselves afterwards.
    if (this.step == -1) {
      this.viewer.fireEvent(new ToggleEvent(this.viewer, true));
    }
  }

  private StepCallback createCallback() {
    // Every callback writes into this stepper, so with several displays the last display to call
    // onStepTo sets the step, and a flag set by any display stays set.
    return new StepCallback() {
      @Override
      public void onStepTo(final int index) {
        ImageStepper.setStep(ImageStepper.this, index);
      }

      @Override
      public void onReachedEnd() {
        ImageStepper.setForwardBlocked(ImageStepper.this, true);
      }

      @Override
      public void onReachedStart() {
        ImageStepper.setBackwardBlocked(ImageStepper.this, true);
      }
    };
  }

  /**
   * Static setters used by the callback; each returns the value it assigned.
   */
  public static int setStep(final ImageStepper imageStepper, final int step) {
    return imageStepper.step = step;
  }

  public static boolean setForwardBlocked(final ImageStepper imageStepper, final boolean forwardBlocked) {
    return imageStepper.forwardBlocked = forwardBlocked;
  }

  public static boolean setBackwardBlocked(final ImageStepper imageStepper, final boolean backwardBlocked) {
    return imageStepper.backwardBlocked = backwardBlocked;
  }

  private static void applyToViewer(final Viewer viewer, final int step, final boolean forward, final StepCallback callback, final boolean currentViewOnly) {
    List<FilmBox> displays = null;
    // Either the selected film box alone or every series view of the layout.
    if (currentViewOnly) {
      displays = Collections.<FilmBox>singletonList(viewer.getSelectedFilmBox());
    }
    else {
      displays = viewer.getImageLayout().getSeriesViews();
    }
    final Iterator<FilmBox> it = displays.iterator();
    while (it.hasNext()) {
      applyToDisplay(it.next(), step, forward, callback);
    }
    // Views are synchronized only when more than one display was stepped; repainting happens in
    // every case.
    if (displays.size() > 1) {
      SeriesSynchronizer.synchronizeViewer(viewer);
    }
    viewer.getImageLayout().repaintArea();
  }

  private static void applyToDisplay(final FilmBox display, final int step, final boolean forward, final StepCallback callback) {
    // Displays with no views and views with no valid image are skipped without any callback.
    if (display.getViewCount() == 0) {
      return;
    }
    final ImageView view = display.getCurrentView();
    if (!view.getRenderContext().hasValidImage()) {
      return;
    }
    applyToView(view, ViewGeometry.getVisibleArea(view.getRenderContext()), step, forward, callback);
  }

  public static void applyToView(final ImageView view, final Rectangle area, final int step, final boolean forward, final StepCallback callback) {
    final ImageViewport state = view.getRenderContext();
    final Dimension screenDimension = state.getPanelSize();
    // An unstarted step changes neither zoom nor pan.
    if (step == -1) {
      return;
    }
    // Zoom comes from computeFitZoom using the image pixel aspect ratio and the screen aspect
    // ratio, and it is set before the pan is computed.
    state.setAbsoluteZoom(computeFitZoom(screenDimension, area, state.getImageParameters().getImagePixelAspectRatio(), state.getDisplayParameters().getScreenAspectRatio()));
    moveToAnchor(step, forward, callback, state, screenDimension, area);
  }

  private static void moveToAnchor(final int step, final boolean forward, final StepCallback callback, final ImageViewport viewState, final Dimension screenDimension, final Rectangle visibleArea) {
    // The first and last corners are panned to directly. A forward move at 0 or a backward move at
    // 3 then only checks whether another distinct corner exists; if none does, it reports the end
    // or start and refreshes the displayed dataset.
    if (step == 0 || step == 3) {
      final Point2D offset = anchorPointAt(step, visibleArea, viewState, screenDimension);
      viewState.setPan(offset.getX(), offset.getY());
      if (forward && step == 0 && !hasNextAnchor(step, visibleArea, viewState, screenDimension)) {
        callback.onReachedEnd();
        viewState.getDisplayedDataset().refresh();
      }
      if (!forward && step == 3 && !hasPreviousAnchor(step, visibleArea, viewState, screenDimension)) {
        callback.onReachedStart();
        viewState.getDisplayedDataset().refresh();
      }
    }
    else {
      // For steps 1 and 2 the search starts from the corner shown before this move (step-1
      // forward, step+1 backward), so coinciding corners are skipped. Example: advancing to step 1
      // where corner 1 pans to the same point as corner 0 yields newStep 2.
      final int newStep = forward ? findNextAnchor(step - 1, visibleArea, viewState, screenDimension) : findPreviousAnchor(step + 1, visibleArea, viewState, screenDimension);
      // No distinct corner is left, so pan, step and flags stay unchanged.
      if (newStep < 0) {
        return;
      }
      final Point2D offset = anchorPointAt(newStep, visibleArea, viewState, screenDimension);
      viewState.setPan(offset.getX(), offset.getY());
      final boolean more = forward ? hasNextAnchor(newStep, visibleArea, viewState, screenDimension) : hasPreviousAnchor(newStep, visibleArea, viewState, screenDimension);
      // onStepTo updates the step only while more corners remain. At the last distinct corner the
      // end or start flag is set instead, and the step keeps the value that advance or reset gave
      // it.
      if (more) {
        callback.onStepTo(newStep);
      }
      else if (forward) {
        callback.onReachedEnd();
      }
      else {
        callback.onReachedStart();
      }
    }
  }

  private static boolean hasNextAnchor(final int step, final Rectangle area, final ImageViewport viewState, final Dimension screenDimension) {
    return findNextAnchor(step, area, viewState, screenDimension) >= 0;
  }

  // Returns the next corner index whose pan position differs from the current one, or -1.
  private static int findNextAnchor(final int step, final Rectangle area, final ImageViewport viewState, final Dimension screenDimension) {
    final Point2D position = anchorPointAt(step, area, viewState, screenDimension);
    for (int i = step + 1; i < 4; ++i) {
      final Point2D position2 = anchorPointAt(i, area, viewState, screenDimension);
      // The last corner is not returned when it pans to the same point as corner 0, so the walk
      // does not end where it began.
      if (i == 3 && anchorPointAt(0, area, viewState, screenDimension).equals(position2)) {
        break;
      }
      if (!position.equals(position2)) {
        return i;
      }
    }
    return -1;
  }

  private static boolean hasPreviousAnchor(final int step, final Rectangle area, final ImageViewport viewState, final Dimension screenDimension) {
    return findPreviousAnchor(step, area, viewState, screenDimension) >= 0;
  }

  // Returns the previous corner index whose pan position differs from the current one, or -1.
  private static int findPreviousAnchor(final int step, final Rectangle area, final ImageViewport viewState, final Dimension screenDimension) {
    final Point2D position = anchorPointAt(step, area, viewState, screenDimension);
    for (int i = step - 1; i >= 0; --i) {
      final Point2D position2 = anchorPointAt(i, area, viewState, screenDimension);
      // Corner 0 is not returned when it pans to the same point as corner 3, mirroring the forward
      // search.
      if (i == 0 && anchorPointAt(3, area, viewState, screenDimension).equals(position2)) {
        break;
      }
      if (!position.equals(position2)) {
        return i;
      }
    }
    return -1;
  }

  private static Point2D anchorPointAt(final int step, final Rectangle visibleArea, final ImageViewport viewState, final Dimension screenDimension) {
    // The display's anchor point chooses both the corner order and which point of each corner
    // window is lined up.
    final AnchorPoint anchor = viewState.getDisplayParameters().getAnchorPoint();
    return anchorOffset(cornerFor(anchor, step), visibleArea, anchor, viewState, screenDimension);
  }

  private static Dimension sizeOf(final ImageParameters imageParameters) {
    return new Dimension(imageParameters.getWidth(), imageParameters.getHeight());
  }

  public static double computeFitZoom(final Dimension scaledPanelSize, final Rectangle visibleSize, final double imageAspectRatio, final double recommendedScreenAspectRatio) {
    // low is the fit zoom with fraction 0.1, that is 1.9 × target size ÷ image size.
    final double low = fitZoom(scaledPanelSize, visibleSize, imageAspectRatio, recommendedScreenAspectRatio, 0.1);
    final double unit = 1.0;
    // When low exceeds 1.0, zoom 1.0 is kept if 2 − image size ÷ target size falls between 0.1 and
    // 0.5. Example: target 1000 and image 1600 give low 1.1875 and high 0.4, so 1.0 is returned;
    // image 500 gives low 3.8 and high 1.5, so 3.8 is returned.
    if (unit < low) {
      final double high = fitZoomForAspect(unit, scaledPanelSize, visibleSize, imageAspectRatio, recommendedScreenAspectRatio);
      if (high >= 0.1 && high <= 0.5) {
        return unit;
      }
    }
    return low;
  }

  // The corner order depends on which side the image is anchored to.
  public static Corner cornerFor(final AnchorPoint anchor, final int index) {
    if (anchor == AnchorPoint.Right) {
      return ImageStepper.CLOCKWISE_CORNERS[index];
    }
    if (anchor == AnchorPoint.Left) {
      return ImageStepper.COUNTER_CLOCKWISE_CORNERS[index];
    }
    // Any other anchor maps every index to TOP_LEFT, so all positions are equal. A forward move at
    // step 0 then reports onReachedEnd at once.
    return Corner.TOP_LEFT;
  }

  public static double fitZoom(final Dimension screenSize, final Rectangle image, final double imageAspectRatio, final double screenAspectRatio, final double fraction) {
    final Dimension2D targetSize = ViewGeometry.scaleToAspectRatio(screenSize, screenAspectRatio);
    // ViewGeometry.isWidthConstrained decides whether the width or the height of the aspect-scaled
    // screen drives the zoom; fitZoomForAspect makes the same choice.
    if (ViewGeometry.isWidthConstrained(targetSize, image, imageAspectRatio)) {
      return scaledSize(targetSize.getWidth(), image.width, fraction);
    }
    return scaledSize(targetSize.getHeight(), image.height, fraction);
  }

  public static double fitZoomForAspect(final double maxRatio, final Dimension screenSize, final Rectangle image, final double imageAspectRatio, final double screenAspectRatio) {
    final Dimension2D targetSize = ViewGeometry.scaleToAspectRatio(screenSize, screenAspectRatio);
    if (ViewGeometry.isWidthConstrained(targetSize, image, imageAspectRatio)) {
      return zoomFactor(targetSize.getWidth(), image.width, maxRatio);
    }
    return zoomFactor(targetSize.getHeight(), image.height, maxRatio);
  }

  private static double zoomFactor(final double targetSize, final double imageSize, final double maxRatio) {
    // A target under one pixel yields 0.0, which is below the 0.1 bound that computeFitZoom
    // checks.
    if (targetSize < 1.0) {
      return 0.0;
    }
    return DOUBLE_SCALE - maxRatio * imageSize / targetSize;
  }

  private static double scaledSize(final double targetSize, final double imageSize, double fraction) {
    // fraction is clamped to 0..1 and the image size is floored at 1 so the division never uses
    // zero; the result is (2 − fraction) × target ÷ size.
    if (fraction < 0.0) {
      fraction = 0.0;
    }
    if (fraction > 1.0) {
      fraction = 1.0;
    }
    double size = imageSize;
    if (size < 1.0) {
      size = 1.0;
    }
    return (DOUBLE_SCALE - fraction) * targetSize / size;
  }

  public static Point2D anchorOffset(final Corner corner, final Rectangle visibleArea, final AnchorPoint anchor, final ImageViewport viewState, final Dimension screenDimension) {
    final Point2D size = new Point2D.Double(screenDimension.getWidth(), screenDimension.getHeight());
    // The panel size is converted into slice units, and absolute values are taken below so the
    // corner window always has a positive size.
    final Point2D screenSize = viewState.createScreenTransform().screenToSliceDisplacement(size);
    final Point2D cornerPosition = anchorPointLocation(anchor, corner, visibleArea, new Point2D.Double(Math.abs(screenSize.getX()), Math.abs(screenSize.getY())));
    // The image's own anchor position comes from its pixel size and the anchor's relative
    // position. The pan is that position minus the corner point, with Y negated when the display
    // is flipped vertically.
    final Point2D imagePosition = JaiSliceToScreenConverter.mapToSize(sizeOf(viewState.getImageParameters()), JaiSliceToScreenConverter.getAnchorPointRelative(anchor));
    final int direction = viewState.getDisplayParameters().getFlipY() ? -1 : 1;
    return new Point2D.Double(imagePosition.getX() - cornerPosition.getX(), direction * (imagePosition.getY() - cornerPosition.getY()));
  }

  private static Point2D cornerPoint(final Corner corner, final Rectangle visibleArea, final Rectangle2D cornerRectangle) {
    // Centre of the clipped corner window; any other corner value gives null.
    if (corner == Corner.TOP_LEFT) {
      return new Point2D.Double(visibleArea.x + cornerRectangle.getWidth() / 2.0, visibleArea.y + cornerRectangle.getHeight() / 2.0);
    }
    if (corner == Corner.BOTTOM_LEFT) {
      return new Point2D.Double(visibleArea.x + cornerRectangle.getWidth() / 2.0, visibleArea.y + visibleArea.height - cornerRectangle.getHeight() / 2.0);
    }
    if (corner == Corner.TOP_RIGHT) {
      return new Point2D.Double(visibleArea.x + visibleArea.width - cornerRectangle.getWidth() / 2.0, visibleArea.y + cornerRectangle.getHeight() / 2.0);
    }
    if (corner == Corner.BOTTOM_RIGHT) {
      return new Point2D.Double(visibleArea.x + visibleArea.width - cornerRectangle.getWidth() / 2.0, visibleArea.y + visibleArea.height - cornerRectangle.getHeight() / 2.0);
    }
    return null;
  }

  private static Point2D anchorPointLocation(final AnchorPoint anchor, final Corner corner, final Rectangle visibleArea, final Point2D screenSize) {
    final Rectangle2D cornerRectangle = cornerRect(corner, visibleArea, screenSize);
    final double horizontalMargin = cornerRectangle.getWidth() / 2.0;
    final double verticalMargin = cornerRectangle.getHeight() / 2.0;
    final Point2D position = cornerPoint(corner, visibleArea, cornerRectangle);
    // Moves from the window centre by half its width, height or both toward the anchor side; for
    // example, Left gives the midpoint of the window's left edge. Unknown anchors give null.
    if (anchor == AnchorPoint.Center) {
      return position;
    }
    if (anchor == AnchorPoint.Left) {
      return new Point2D.Double(position.getX() - horizontalMargin, position.getY());
    }
    if (anchor == AnchorPoint.Right) {
      return new Point2D.Double(position.getX() + horizontalMargin, position.getY());
    }
    if (anchor == AnchorPoint.Top) {
      return new Point2D.Double(position.getX(), position.getY() - verticalMargin);
    }
    if (anchor == AnchorPoint.Bottom) {
      return new Point2D.Double(position.getX(), position.getY() + verticalMargin);
    }
    if (anchor == AnchorPoint.TopLeft) {
      return new Point2D.Double(position.getX() - horizontalMargin, position.getY() - verticalMargin);
    }
    if (anchor == AnchorPoint.TopRight) {
      return new Point2D.Double(position.getX() + horizontalMargin, position.getY() - verticalMargin);
    }
    if (anchor == AnchorPoint.BottomLeft) {
      return new Point2D.Double(position.getX() - horizontalMargin, position.getY() + verticalMargin);
    }
    if (anchor == AnchorPoint.BottomRight) {
      return new Point2D.Double(position.getX() + horizontalMargin, position.getY() + verticalMargin);
    }
    return null;
  }

  // Places a screen-sized rectangle in the given corner and clips it to the visible area.
  private static Rectangle2D cornerRect(final Corner corner, final Rectangle visibleArea, final Point2D screenSize) {
    Rectangle2D result = new Rectangle2D.Double(0.0, 0.0, screenSize.getX(), screenSize.getY());
    final Point2D location = new Point2D.Double();
    if (corner == Corner.TOP_LEFT) {
      location.setLocation(visibleArea.getX(), visibleArea.getY());
    }
    if (corner == Corner.TOP_RIGHT) {
      location.setLocation(visibleArea.getX() + visibleArea.getWidth() - result.getWidth(), visibleArea.getY());
    }
    if (corner == Corner.BOTTOM_LEFT) {
      location.setLocation(visibleArea.getX(), visibleArea.getY() + visibleArea.getHeight() - result.getHeight());
    }
    if (corner == Corner.BOTTOM_RIGHT) {
      location.setLocation(visibleArea.getX() + visibleArea.getWidth() - result.getWidth(), visibleArea.getY() + visibleArea.getHeight() - result.getHeight());
    }
    result.setRect(location.getX(), location.getY(), result.getWidth(), result.getHeight());
    final Rectangle2D.Double clipped = new Rectangle2D.Double();
    // Clipping makes corners coincide when the window is larger than the area. Example: with a
    // 100×400 area at the origin and a 200×200 window, top-left clips to (0,0,100,200), and
    // top-right starts at x −100 and clips to the same rectangle.
    Rectangle2D.intersect(visibleArea, result, clipped);
    return clipped;
  }

  static {
    CLOCKWISE_CORNERS = new Corner[] { Corner.TOP_RIGHT, Corner.BOTTOM_RIGHT, Corner.BOTTOM_LEFT, Corner.TOP_LEFT };
    COUNTER_CLOCKWISE_CORNERS = new Corner[] { Corner.TOP_LEFT, Corner.BOTTOM_LEFT, Corner.BOTTOM_RIGHT, Corner.TOP_RIGHT };
  }
}
