package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.garberex.dicom.DicomException;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.jai.JaiSliceToScreenConverter;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/** Utility class for key image routines.  The KeyImageUtil class provides a
 * set of static utility methods which perform operations on key image views.
 */
public class KeyImageUtil {

	/** Prints a view according to the category.  Adds a snapshot of the
	 * visible contents of the view to the key image series and sets the
	 * category of the source image.
	 * @param item       The key image view which receives the snapshot.
	 * @param view       A reference to the view being displayed in a 
	 * 					 viewport. This reference is used to compute the 
	 * 					 size of the clipping rectangle to print only
	 * 					 the visible contents of the view.
	 * @param category   The category of film box.
	 */
	public static boolean printView(FilmBox item, ImageView view, ImageCategory category) {
		// Returns false without adding anything when the view has no valid image or no image entry
		// can be created.
		ImageEntryFactory imageViewFactory =
			view.getDataSource().getViewingArea().getContext().getModel().getViewFactory();
		ImageViewport renderContext = view.getRenderContext();
		if (!renderContext.hasValidImage()) {
			return false;
		}

		ImageEntry imageEntry = imageViewFactory.create(view.getViewport(), 
      renderContext.getPrimaryImageId());
		if (imageEntry == null) {
			return false;
		}

		try {
			// Clip the viewport rectangle to only include the non-blank areas.
			Rectangle imageBounds = getViewBounds(view);

			// These display parameters are a copy of the view's render context values, so the 3D
			// window level below does not change the live view.
			DisplayParameters displayParameters = new DisplayParameters(view.getRenderContext().getDisplayParameters());

			// Parallel 3D views always use the full grayscale range.
			if (view.getDataset() instanceof FilterKind) {
				FilterKind imagePlaceholder = (FilterKind) view.getDataset();
				// Parallel 3D renders are forced to a window level spanning 0 to 255.
				if (VolumeRenderParameters.FilterType.VIEW3D_PARALLEL == imagePlaceholder.getRenderDataProvider()
						.getFilterType()) {
					displayParameters.setWindowLevel(WindowLevel.createWindowLevelFromRange(0.0,
							255.0));
				}
			}

			// The snapshot takes only the size of the clipped bounds, not their position, and is
			// rendered with interpolation.
			return renderImage(
				item, 
				imageBounds.getSize(),
				imageEntry,
				displayParameters,
				view.getRenderContext().getOverlayRenderer().getCompletedTools(),
				view.getDataSource().getDisplayOptions(),
				category,
				true);
		} finally {
			// The entry's dataset is closed even when rendering throws.
			imageEntry.getSource().getDataset().release();
		}
	}

	/** Prints all frames of the series shown by a view.  Adds a snapshot of
	 * each image of the series to the key image series at full resolution.
	 * @param item       The key image view which receives the snapshots.
	 * @param view       A reference to the series view being displayed in a 
	 * 					 viewport.
	 * @param category   The requested category; the images are added as
	 *                   print composer images.
	 */
	public static boolean printFrame(FilmBox item, FilmBox view, ImageCategory category) {
		ImageSeries series = view.getSeries();
		ImageEntryFactory imageViewFactory =
			view.getViewingArea().getContext().getModel().getViewFactory();

		return printImages(
			item,
			series,
			view.getRenderContext(),
			view.getDisplayOptions(),
			imageViewFactory,
			category);
	}

	/**
	 * Returns false for empty or volume-based series. Otherwise returns true once at least one
	 * image is added. The category argument is not used; images always go in as PRINT_COMPOSER.
	 */
	public static boolean printImages(
		FilmBox prototype,
		ImageSeries series, 
		RenderContext displayState,
    SeriesViewDescription imageDisplayOptions,
		ImageEntryFactory imageViewFactory, 
		ImageCategory category) {
		if (series.isEmpty() || series.isVolumeBased()) {
			return false;
		}

    boolean keyImageAdded = false;
    ViewingArea viewingArea = prototype.getViewingArea();
    // Only the position is kept. Each renderImage call regenerates the view at that position, so
    // the current view is looked up again on every pass.
    int loc = prototype.findIndexInArea();

		List imageIds = displayState.getSortedStack().getImages();
		for (Iterator it = imageIds.iterator(); it.hasNext();) {
			ImageId imageId = (ImageId) it.next();
			ImageEntry imageEntry = imageViewFactory.create(displayState, imageId);
			// A null entry stops the whole loop; images added before it stay in the key series.
			if (imageEntry == null) {
				break;
			}

			try {
				Dimension bounds = getPrintDimension(imageEntry);

				// The pan is cleared on a DisplayParameters built from the state's values, so the
				// snapshot is not offset by the view's pan.
				DisplayParameters displayParameters = new DisplayParameters(displayState.getDisplayParameters(imageId));

				displayParameters.setPan(0.0, 0.0);

        boolean result = renderImage(
          viewingArea.getSeriesView(loc),
          bounds,
					imageEntry,
					displayParameters,
					displayState.getOverlays().getItems(imageId),
          imageDisplayOptions,
          ImageCategory.PRINT_COMPOSER,
					false);
        if (result == true) {
          keyImageAdded = true;
        }
			} finally {
				imageEntry.getSource().getDataset().release();
			}
		}

    return keyImageAdded;
	}

	/**
	 * Stretches one axis so the printed pixels come out square. A 512x512 image with aspect 1.5
	 * becomes 768x512; with aspect 0.5 it becomes 512x1024. The int casts truncate.
	 */
	private static Dimension getPrintDimension(ImageEntry imageEntry) {
		ImageParameters imageParameters = imageEntry.getSource().getImageParameters(
			imageEntry.getImageId());
		double pixelAspect = imageParameters.getImagePixelAspectRatio();
		int width = imageParameters.getWidth();
		int height = imageParameters.getHeight();
		if (pixelAspect > 1) {
			width = (int) (width * pixelAspect);
		} else if (pixelAspect < 1) {
			height = (int) (height / pixelAspect);
		}
		return new Dimension(width, height);
	}

	/**
	 * Starts from the union of the image and its measurements, crops that to the viewport, then
	 * widens it to include the anchor point.
	 */
	public static Rectangle getViewBounds(ImageView imageView) {
		// Bounds of the image and its annotations in screen coordinates.
		ImageViewport viewport = imageView.getRenderContext();
		ImageViewTransform transform = viewport.createScreenTransform();

		Rectangle viewBounds = getImageBounds(imageView, transform);
		viewBounds = unionAnnotations(imageView, transform, viewBounds);

		// Crop to the visible part of the viewport.
		Dimension viewportSize = imageView.getSize();
		// If the image and annotations lie wholly outside the viewport, the intersection is an
		// empty rectangle.
		Rectangle viewportRect = new Rectangle(0, 0, viewportSize.width, viewportSize.height);
		viewBounds = viewBounds.intersection(viewportRect);

		// Always make sure the bounds include the current anchor point.
		AnchorPoint anchor = viewport.getDisplayParameters().getAnchorPoint();
		// A null anchor is treated as centered.
		if (AnchorPoint.Center == anchor || null == anchor) {
			// Anchor point is centered: mirror the bounds around the viewport center
			// horizontally and vertically.
			Point center = new Point(viewportSize.width/2, viewportSize.height/2);
			// Mirroring keeps the crop symmetric about the center. With an 800-wide viewport
			// (center 400), bounds at x=100, width 200 mirror to x=500, so the union spans 100 to
			// 700. The vertical pass then does the same on y.
			Rectangle halfView = viewBounds.union(mirrorRectangle(viewBounds, center, false));
			viewBounds = halfView.union(mirrorRectangle(halfView, center, true));
		}
		else {
			// If flipX is on, we need to reverse the left and right anchor points.
			if (viewport.getDisplayParameters().getFlipX()
					&& (AnchorPoint.Left == anchor || AnchorPoint.Right == anchor)) {
				// Only left and right are swapped under flipX; top and bottom anchors stay as they
				// are.
				anchor = AnchorPoint.getOpposite(anchor);
			}
			// Just make sure this bounds rectangle contains this point.
			viewBounds.add(JaiSliceToScreenConverter.mapToSize(viewportSize, 
					JaiSliceToScreenConverter.getAnchorPointRelative(anchor)));
		}

		// For a non-centered anchor, the bounds were grown just enough to contain the anchor
		// mapped into the viewport size.
		return viewBounds;
	}

	/**
	 * Unions the viewport rectangle with any measurement annotations that are present.
	 */
	private static Rectangle unionAnnotations(ImageView imageView, ImageViewTransform transform, 
			Rectangle viewBounds) {
		// Expand the bounds rect to ensure it includes all the annotations.
		List overlay = imageView.getRenderContext().getOverlayRenderer().getCompletedTools();
		// Component.getGraphics returns null while the view is not displayable; each measurement
		// receives it as given.
		Graphics2D g = (Graphics2D) imageView.getGraphics();
		for (Iterator it = overlay.iterator(); it.hasNext();) {
			Measurement measurement = (Measurement) it.next();
			Rectangle annotationBounds = measurement.getBounds(g, transform);
			viewBounds = viewBounds.union(annotationBounds);
		}
		return viewBounds;
	}

  /** Returns a bounded rectangle which completely encloses the area where image
   * data should be drawn.
   * @param imageView  The image view from which the information is extracted.
   * @return Returns the Rectangle object defining the bounds of the rendering
   * area of the view.
   */
  private static Rectangle getImageBounds(ImageView imageView, ImageViewTransform transform) {
	// Now get the bounds of the image on the device coordinate system.
	ImageViewport viewport = imageView.getRenderContext();
	// Corners 0 and 3 are used as opposite corners. rectangleBetween orders them, so flipped or
	// rotated transforms still give a positive size.
	BoundedPlane imagePlane = viewport.getImagePlane();
	Rectangle imageBounds =
		rectangleBetween(
			transform.worldToScreen(imagePlane.getCornerPoint(0)),
			transform.worldToScreen(imagePlane.getCornerPoint(3)));

	return imageBounds;
  }

  /** Merges a pair of points into a rectangle.  The rectangle returned is 
   * guaranteed to be valid as long as the two points are valid points.  The
   * earlier point need not be the upper left corner.  This function will always
   * return a rectangle with a positive size.
   * @param anchor  A point, typically one of the corners of the rectangle.
   * @param endPoint  The point opposite from the anchor in the rectangle.
   */
  public static Rectangle rectangleBetween(Point2D anchor, Point2D endPoint) {
	// Both points are truncated to int before the size is taken. For example, anchor (50, 80) and
	// end (10, 20) give width -40 and height -60, which normalize to (10, 20, 40, 60).
	int x = (int) anchor.getX();
	int y = (int) anchor.getY();
	int width = (int) (endPoint.getX() - anchor.getX());
	int height = (int) (endPoint.getY() - anchor.getY());

	if (height < 0) {
	  y = y + height;
	  height = 0 - height;
	}
	if (width < 0) {
	  x = x + width;
	  width = 0 - width;
	}

	Rectangle rectangle = new Rectangle(x, y, width, height);
	return rectangle;
  }

  /**
   * Returns a rectangle that's the given rect, mirrored around the given
   * point, either horizontally or vertically. The size of the rectangle
   * is kept.
   * @param rect rectangle to reflect around the given point.
   * @param reflectPoint point to mirror around.
   * @param reverseOrientation if false, the rectangle is mirrored
   * horizontally; if true, it is mirrored vertically.
   * @return mirrored rectangle.
   */
  private static Rectangle mirrorRectangle(Rectangle rect, Point reflectPoint,
      boolean reverseOrientation) {
	// Mirrors about twice the reflect coordinate minus the far edge, so the size is kept.
	// Vertically, with center y=300, a rect at y=50, height 100 maps to y=450.
	int mirroredX = reverseOrientation ? rect.x : reflectPoint.x * 2 - rect.x - rect.width;
	int mirroredY = reverseOrientation ? reflectPoint.y * 2 - rect.y - rect.height : rect.y;
	Rectangle mirrored = new Rectangle(mirroredX, mirroredY, rect.width, rect.height);
	return mirrored;
  }

	private static boolean renderImage(
    FilmBox prototype,
		Dimension clippedViewBounds,
		ImageEntry imageEntry,
		DisplayParameters displayParameters,
		List imageOverlays,
    SeriesViewDescription prototypeImageDisplayOptions,
		ImageCategory category,
		boolean interpolate) {
		// The source image's category is set before the snapshot is taken, so it is marked even
		// though the key series is modified afterwards.
		ImageSeries series = imageEntry.getSource();

		// Set the category of the source image when added to the key images series
		series.getImageData(imageEntry.getImageId()).getFlags().setFlag(category, true);

		if (interpolate) {
			prototype.getCurrentView().getRenderContext().setInterpolationNormal();
		}

		// Refresh overlays and display parameters
		refreshKeyImages(prototype);

		// refreshKeyImages has already run, so existing snapshots carry the current overlays and
		// parameters before the new one is added.
		ImageSnapshot imageSnapshot = new ImageSnapshot(
			clippedViewBounds, series, displayParameters, imageOverlays, imageEntry.getImageId());

		// The count is read before adding, so zero means this snapshot is the first image and
		// triggers copying the source display options.
		int seriesCount = prototype.getSeries().getImageCount();

		KeyImageSeries keyImageSeries = (KeyImageSeries) prototype.getSeries();
		keyImageSeries.addImage(imageSnapshot);

		if (seriesCount == 0) {
			// If this is the first image, copy the display options of the source view.
			SeriesViewDescription imageDisplayOptions = prototype.getDisplayOptions();
			imageDisplayOptions.setDragInterpolation(prototypeImageDisplayOptions.getDragInterpolation());
			imageDisplayOptions.setReferenceLinesEnabled(prototypeImageDisplayOptions.isReferenceLinesEnabled());
			imageDisplayOptions.setReferenceLineMode(prototypeImageDisplayOptions.getReferenceLineMode());
			imageDisplayOptions.setShow3DCursor(prototypeImageDisplayOptions.isShow3DCursor());
			imageDisplayOptions.setShowOrientation(prototypeImageDisplayOptions.isShowOrientation());
			imageDisplayOptions.setShowOverlay(prototypeImageDisplayOptions.isShowOverlay());
		}

		// clampViewIndex regenerates the view at this position, so the prototype is no longer the
		// live view after this call. This method always returns true.
		clampViewIndex(prototype);
		
		return true;
	}

  /** Refreshes the key images by reapplying their display parameters and
   * overlays from the current display state.
   */
  public static void refreshKeyImages(FilmBox prototype) {
    // Copies the overlay and the display parameters to the snapshot.
    KeyImageSeries series = (KeyImageSeries) prototype.getSeries();
    // Every snapshot takes its overlays and display parameters from the grid host's current
    // selection, keyed by the snapshot's image id.
    RenderContext state = prototype.getLayoutHost().getSelection();

    List imageIds = series.getImageIds();
    for (Iterator it = imageIds.iterator(); it.hasNext();) {
      ImageId imageId = (ImageId) it.next();
      ImageSnapshot snapshot = series.getImage(imageId);
      List overlays = state.getOverlays().getItems(imageId);
      DisplayParameters displayParameters = state.getDisplayParameters(imageId);
      snapshot.setReferencedImages(overlays);
      snapshot.setDisplayParameters(displayParameters);
    }
  }

  /** Links a pair of views.  Links the views in the stack of images that are
   * linked together for rendering.  The viewportSource and the viewportDest
   * are within the context of this model.  This function provides a bridge
   * between the view indices and the display frames.  This only links two
   * views from each other.
   */
  public static void linkViews(FilmBox prototype, int viewportIndexA, int viewportIndexB) {
	// Linking a view to itself is a no-op. So is a pair where either view lacks a valid image.
	if (viewportIndexA == viewportIndexB) {
	  return;
	}

	ImageView sourceView = prototype.getView(viewportIndexA);
	ImageViewport source = sourceView.getRenderContext();
	ImageView destinationView = prototype.getView(viewportIndexB);
	ImageViewport destination = destinationView.getRenderContext();

	if (!(source.hasValidImage() && destination.hasValidImage())) {
	  return;
	}

	linkViewPair(prototype, source.getPrimaryImageRef(), destination.getPrimaryImageRef());

  // The destination view becomes selected after linking.
  prototype.selectImage(true, viewportIndexB);
  }

  /** Links a pair of views.  Links the views in the stack of images that are
   * linked together for rendering.  The viewportSource and the viewportDest
   * are within the context of this model.  This function provides a bridge
   * between the view indices and the display frames.  This only links two
   * views from each other.
   */
  public static void linkViewPair(FilmBox prototype, StackPositionIndex source,
      StackPositionIndex destination) {
	// The stack is relinked first; layout, revalidation and repaint then reflect the new links in
	// that order.
	prototype.getRenderContext().getSortedStack().swapPositions(source, destination);
  prototype.resetLayout();
  prototype.revalidate();
  prototype.repaint();
   }

  /** Unlinks a pair of views.  Unlinks the views in the stack of images that are
   * linked together for rendering.  The viewportSource and the viewportDest
   * are within the context of this model.  This function provides a bridge
   * between the view indices and the display frames.  This only unlinks two
   * views from each other.
   */
  public static void unlinkViews(FilmBox prototype, int viewportIndexA, int viewportIndexB) {
	if (viewportIndexA == viewportIndexB) {
	  return;
	}

	ImageView sourceView = prototype.getView(viewportIndexA);
	ImageViewport source = sourceView.getRenderContext();
	ImageView destinationView = prototype.getView(viewportIndexB);
	ImageViewport destination = destinationView.getRenderContext();

	if (!(source.hasValidImage() && destination.hasValidImage())) {
	  return;
	}

	unlinkViewPair(prototype, source.getPrimaryImageRef(), destination.getPrimaryImageRef());
	prototype.selectImage(true, viewportIndexB);
  }

  /** Unlinks a pair of views.  Unlinks the views in the stack of images that are
   * linked together for rendering.  The viewportSource and the viewportDest
   * are within the context of this model.  This function provides a bridge
   * between the view indices and the display frames.  This only unlinks two
   * views from each other.
   */
  public static void unlinkViewPair(FilmBox prototype, StackPositionIndex source,
							StackPositionIndex destination) {
	// Mirrors linkViewPair: unlink in the stack, then invalidate, revalidate and repaint.
	prototype.getRenderContext().getSortedStack().swapPositions(source, destination);
	prototype.resetLayout();
	prototype.revalidate();
	prototype.repaint();
  }

	/**
	 * Regenerates the series view at the position of the key image view and
	 * selects a current index within the range of the key images.
	 */
	public static void clampViewIndex(FilmBox prototype) {
		ViewingArea viewingArea = prototype.getViewingArea();

		int loc = prototype.findIndexInArea();
		// Focus is read before regeneration, because regenerateSeriesView replaces the view at
		// this position.
		boolean hasFocus = viewingArea.getSelectedSeriesView() == prototype;

		// Make sure that the current index is in range
		int imageCount = prototype.getSeries().getImageCount();
		int currentIndex = prototype.getSelectedIndex();
		// Clamps into [0, imageCount - 1]. With 3 images and index 5 the result is 2. With 0
		// images the result is -1, then 0.
		if (currentIndex >= imageCount) {
			currentIndex = imageCount - 1;
		}

		if (currentIndex < 0) {
			currentIndex = 0;
		}

		viewingArea.regenerateSeriesView(loc);
		FilmBox newSeriesView = viewingArea.getGridElement(loc).getSeriesView();
		// The regenerated view is a new instance; the check runs only with assertions enabled.
		assert (prototype != newSeriesView);
		// Only a focused view selects through the viewing area; otherwise the new view selects the
		// index without taking focus.
		if (hasFocus) {
			viewingArea.selectSeriesAt(loc, currentIndex);
		} else {
			newSeriesView.selectImage(false, currentIndex);
		}
	}

	public static void applyTransform(
		ViewingAreaDelegate viewingAreaDelegate,
		FilmBox prototype,
		ImageCategory category) {
		// All key images are removed and the view is reset before the new grid is computed, so no
		// old snapshot survives the layout change.
		prototype.setPriorIndicator(category);
		KeyImageSeries series = (KeyImageSeries) prototype.getSeries();

		// Removes all the images from the key image series since we are choosing a new layout.
		series.removeAllImages();
		prototype.resetAll();

		GridLayoutHost layoutHost = prototype.getLayoutHost();

		// Compute the new grid from the current presentation and the selected image
		layoutHost.setGrid(viewingAreaDelegate.computeGrid(layoutHost.getPresentation(),
				layoutHost.getSelection().getImage()));
		// The host is set again after its grid changed so the item picks up the new layout.
		prototype.bindHost(layoutHost);
	}

	/** Removes the image from the key image series and updates the view.
	 * When the image is the last one of its source series, the series is
	 * closed and removed.
	 */
	public static void removeImage(
		FilmBox prototype,
		ImageId viewportIndex,
		ImageCategory category) {
		// Snapshots are refreshed before the image is resolved and removed.
		refreshKeyImages(prototype);
		KeyImageSeries keyImageSeries = (KeyImageSeries) prototype.getSeries();

		// Get what series the image derived from.
		ImageSeries sourceSeries = keyImageSeries.resolveSeries(viewportIndex);
		// The source series and image are resolved before the image leaves the key series.
		ImageId sourceIndex = keyImageSeries.resolveImageId(viewportIndex);

		// If this is the last one in a series, then close the series handler
		if (prototype.countViewsOf(sourceSeries) <= 1) {
			// A count of one or less means this image is the last view of its source series, whose
			// handler is closed and removed.
			prototype.getController(sourceSeries).dispose();
			prototype.removeController(sourceSeries);
		}

		// If this is the last one in a source image, reset its category.
		if (prototype.countViewsShowing(sourceSeries, sourceIndex) <= 1) {
			// When no other view shows this source image, its category is cleared (false) for the
			// given category.
			sourceSeries.getImageData(sourceIndex).getFlags().setFlag(category, false);
			prototype.getCurrentView().getRenderContext().setInterpolationNormal();
		}

		keyImageSeries.removeImage(viewportIndex);
		// Regenerates the view at this position and keeps the current index in range after the
		// removal.
		clampViewIndex(prototype);
	}

	/** Walks through the views to delete images.
	 * @param sequence The number of images to delete.
	 */
	public static void stepImages(
		FilmBox prototype,
		ImageViewport view,
		int sequence,
		ImageCategory category) {
		//Walks through the views to delete images
		ViewingArea viewingArea = prototype.getViewingArea();
		// The view is looked up by position on every pass, because each removeImage regenerates
		// it.
		int loc = prototype.findIndexInArea();
		// The given view's place among the series view's views, where its regenerated view is.
		int place = 0;
		while (place < prototype.getViewCount() - 1 && prototype.getView(place).getRenderContext() != view) {
			place++;
		}

		// Stops after sequence removals or once the view has no valid image. Zero or a negative
		// sequence removes nothing.
		for (; view.hasValidImage() && sequence > 0; sequence--) {
			ImageId imageId = view.getPrimaryImageId();
			//Removes the image from the key image series and updates the view
			removeImage(viewingArea.getSeriesView(loc), imageId, category);
			view = viewingArea.getSeriesView(loc).getView(place).getRenderContext();
		}
	}

	public static List generateKeyImages(KeyImageSeries keyImageSeries, FilmBox prototype)
		throws DicomException {
		// Requires a displayable frame; packAncestorFrame can make it so.
		if (!prototype.isDisplayable()) {
			throw new IllegalStateException("Cannot generate a key image since"
					+ " the key image frame is not displayable.");
		}

		Date date = new Date();
		List pListFrames = new ArrayList(keyImageSeries.getImageCount());
		Map pListSeries = Maps.newHashMap();

		// Each key image needs its own ImageView, so more images than views is an error.
		if (keyImageSeries.getImageCount() > prototype.getViewCount()) {
			throw new IllegalStateException("Number of key images ("
					+ keyImageSeries.getImageCount() + ")"
					+ " is greater than the number of ImageViews ("
					+ prototype.getViewCount() + ")");
		}

		int imageCount = keyImageSeries.getImageCount();
		for (int index = 0; index < imageCount; index++) {
			ImageView imageView = prototype.getView(index);

			Dimension dimension = imageView.getSize();
			// A view of zero or negative size cannot be written and aborts the whole call.
			if (dimension.width <= 0 || dimension.height <= 0) {
				throw new IllegalStateException(
					"Cannot generate a key image since the dimension is invalid: " + dimension);
			}

			ImageViewport viewport = imageView.getRenderContext();
			ImageId keyImageFrameIndex = viewport.getPrimaryImageId();

			ImageSnapshot imageSnapshot = new ImageSnapshot(keyImageSeries.getImage(keyImageFrameIndex));
			try {
        if (!prototype.isShutterAllowed()) {
          // The shutter is cleared only on this snapshot copy when the item does not allow
          // shutters.
          imageSnapshot.setShutter((DisplayShutter) null);
        }

				PresentationStateWriter writer = new PresentationStateWriter(
            PresentationStateWriter.createPresentationInfo(
            keyImageSeries.getSeriesHeader()),
						date, viewport, getViewBounds(imageView), true, index + 1);
				pListFrames.add(writer.getDicomObject());
				addKeyImageReference(pListSeries, imageSnapshot.getDataset(), imageSnapshot
						.getImageId());
			} finally {
				// The snapshot is closed even when writing fails.
				imageSnapshot.close();
			}
		}

		// The result lists the presentation frames first, then one reference object per unique
		// source image in HashMap order.
		pListFrames.addAll(pListSeries.values());
		return pListFrames;
	}

	/** Packs the frame of the given component so that it becomes displayable.
	 * The component itself is used when it is a Frame.
	 */
	public static void packAncestorFrame(Component ancestor) {
		// An already displayable component is left unpacked. Packing a Frame makes it displayable.
		if (ancestor.isDisplayable()) {
			return;
		}

		Frame keyImageFrame = null;
		if (ancestor instanceof Frame) {
			keyImageFrame = (Frame) ancestor;
		} else {
			keyImageFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, ancestor);
		}
		if (keyImageFrame != null) {
			keyImageFrame.pack();
		} else {
			throw new IllegalStateException("Cannot find a frame to generate a graphics object");
		}
	}

	private static void addKeyImageReference(Map pListSeries, ImageSeries sourceSeries, ImageId imageId)
	throws DicomException {
		// Add the source images to the presentation list.	There may be more than one key image.
		// It is necessary to add only one instance of each unique source image.
		if (sourceSeries.isReconstructed()) {
			// Reconstructed sources have no stored instance to reference.
			return;
		}

		String imageUid = sourceSeries.getSeriesHeader().getImageSopInstanceUid(imageId);
		// References are keyed by SOP instance UID, so several key images from one source image
		// add a single entry.
		if (pListSeries.containsKey(imageUid)) {
			return;
		}

		SessionSeries dataset = sourceSeries.getDataset();
		if (dataset == null) {
			throw new DicomException("Cannot find Series object for referenced series");
		}

		pListSeries.put(imageUid, DicomObjectBuilder.of(dataset, imageUid).buildWithCopy(true));
	}

	/**
	 * Groups the series views of the viewer that belong to the specified
	 * order ID by series.
	 * <p>
	 * Empty, volume based and reconstructed series are excluded. Within a group,
	 * views with overlays are preferred as the first entry.
	 */
	public static Map groupViewsBySeries(Viewer viewer, OrderId orderId) {
		// Only group views where there is a valid order id.
		if (!OrderIdFactory.isValidOrder(orderId)) {
			// Returns an immutable empty map; callers must not add to it.
			return Collections.EMPTY_MAP;
		}

		// Be sure the viewer's frame is displayable.
		packAncestorFrame(viewer);

		// LinkedHashMap keeps series in the order their first view appears.
		Map series = new LinkedHashMap();

		for (Iterator it = viewer.getImageLayout().getSeriesViews().iterator(); it.hasNext();) {
			FilmBox view = (FilmBox) it.next();

			ImageSeries imageSeries = view.getSeries();
			DatasetKey seriesHandle = imageSeries.createSeriesHandle();

			// Exclude empty, volume based and reconstructed series.
			if (imageSeries.isEmpty() || imageSeries.isVolumeBased() || imageSeries.isReconstructed()) {
				// Reconstructed series are dropped as well as empty and volume-based ones.
				continue;
			}

			// Only include views for the same order.
			if (!orderId.equals(view.getSeriesDataset().getOrderId())) {
				continue;
			}

			List views = (List) series.get(seriesHandle);
			if (views == null) {
				// No views yet for this series, use the new view.
				views = new ArrayList();
				views.add(view);
				series.put(seriesHandle, views);
			} else {
				// View(s) already exist for this series. A new view with overlays replaces
				// the first view if that one has no overlays, otherwise it is added to the list.
				boolean hasOverlays = hasOverlays(view);
				// After the first view, a view without overlays is dropped. A view with overlays
				// replaces a first view that has none, or else is appended. Views A (none), B
				// (overlays), C (overlays) give [B, C]; A (overlays), B (none) give [A].
				if (hasOverlays) {
					if (!hasOverlays((FilmBox) views.get(0))) {
						views.set(0, view);
					} else {
						views.add(view);
					}
				}
			}
		}

		return series;
	}

	/**
	 * Lead means being first in its series group by identity. The grouping may pack the viewer's
	 * frame as a side effect.
	 */
	public static boolean isLeadViewOfSeries(FilmBox filmBox) {
		Viewer viewer = (Viewer) GuiUtilities.getAncestorOfClass(filmBox, Viewer.class);
		// A view outside any Viewer is never a lead view.
		if (viewer == null) {
			return false;
		}

		Map groupViewsBySeries = groupViewsBySeries(viewer, filmBox.getSeriesDataset().getOrderId());
		for (Iterator it = groupViewsBySeries.keySet().iterator(); it.hasNext();) {
			DatasetKey seriesModel = (DatasetKey) it.next();
			List list = (List) groupViewsBySeries.get(seriesModel);

			if (!list.isEmpty()) {
				if (list.get(0) == filmBox) {
					return true;
				}
			}
		}

		return false;
	}

	// Returns true if the view has any overlays
	private static boolean hasOverlays(FilmBox view) {
		ImageItemRegistry presentationState = view.getRenderContext().getOverlays();

		// Any global item counts as an overlay.
		if (!presentationState.getGlobalItems().isEmpty()) {
			return true;
		}

		// So does any item associated with an image.
		return !presentationState.getImageIdsWithItems().isEmpty();
	}
}
