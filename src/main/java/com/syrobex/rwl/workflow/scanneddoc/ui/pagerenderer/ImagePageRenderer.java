/*
 * Displays the image of a scanned page inside a watermarked scroll pane, laid out according to the
 * page viewer's zoom mode. render cancels any load still running and builds a fresh container for
 * the current zoom mode. It then shows the page's cached thumbnail at once through a fast
 * transform, and starts an ImageLoader task whose callback later swaps in the full image. Both
 * paths go through showImage, which replaces the container's single child and layout and refreshes
 * the page-number watermark. Fit-to-page and fit-to-height flip whole pages; other modes use
 * ImageScrollingListener, which flips only when the wheel pushes past an edge of the vertical
 * scroll bar.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import GuiUtilities.Panel.ScrollablePanel;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.layout.FixedDimensionLayout;
import com.syrobex.lib.desktoputilities.layout.FixedDimensionLayoutHelper;
import com.syrobex.lib.desktoputilities.layout.FixedDimensionLayoutHelper.Axis;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.util.ui.FixedAspectRatioLayout;
import com.syrobex.rwl.util.ui.ImagePanel;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.ImageLoader;
import com.syrobex.rwl.workflow.scanneddoc.ui.ImageLoaderCallback;
import com.syrobex.rwl.workflow.scanneddoc.ui.PageViewerModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocController;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.RenderingQuality;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageTransformer;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ImagePageRenderer implements PageViewerRenderer {

	private static final Color OVERLAY_FOREGROUND_COLOR = Color.BLACK;
	private static final Color OVERLAY_BACKGROUND_COLOR = new Color(200, 200, 200);

	/**
	 * Zoom modes for which getScrollingBehavior returns full-page scrolling instead of the
	 * edge-based wheel listener.
	 */
	private static final List FULL_PAGE_SCROLL_ZOOM_MODES = Lists.newArrayList(
			ZoomMode.FIT_TO_PAGE, ZoomMode.FIT_TO_HEIGHT);

	private static final int SCROLLABLE_UNIT_INCREMENT = 100;
	private static final int SCROLLABLE_BLOCK_INCREMENT = 100;

	private final PageViewerModel mPageViewerModel;
	private final WatermarkScrollPane mScrollPane;
	private final ScannedDocController mController;
	private final ImageLoader mImageLoader;
	/**
	 * Replaced on every render so that its scroll configuration matches the zoom mode current at
	 * that moment.
	 */
	private JPanel mImagePanelContainer;
	private TaskController mImageLoadingTask;

	public ImagePageRenderer(ScannedDocController controller, ImageLoader imageLoader, PageViewerModel pageViewerModel) {
		mController = controller;
		mImageLoader = imageLoader;
		mScrollPane = new WatermarkScrollPane(OVERLAY_BACKGROUND_COLOR, OVERLAY_FOREGROUND_COLOR);
		mPageViewerModel = pageViewerModel;
		mImagePanelContainer = createImagePanelContainer(mPageViewerModel.getZoomMode());
	}

	@Override
	public JComponent render(ScannedDocumentPageModel page) {
		// Cancelling first stops the previous page's load task before a new one is stored in
		// mImageLoadingTask.
		stopCurrentRendering();

		mImagePanelContainer = createImagePanelContainer(mPageViewerModel.getZoomMode());
		// The cached thumbnail is shown right away with the scroll position reset; the loaded
		// image later replaces it without a reset, so the scroll position in between is kept.
		showLowQualityImage(page);

		ImageTransformer imageTransformer = mPageViewerModel.getCompoundImageTransformer(RenderingQuality.Fast);
		mImageLoadingTask = mImageLoader.loadImage(
				page.getImageFile().getFile(),
				imageTransformer,
				createImageLoaderListener());
		// The same scroll pane is returned for every page; only its viewport content changes.
		return mScrollPane;
	}

	@Override
	public PageScrollingBehavior getScrollingBehavior() {
		if (isFullPageScrolling()) {
			return PageScrollingBehavior.FULL_PAGE_SCROLLING;
		} else {
			// The listener reads this pane's vertical scroll bar model, so it follows the position
			// within whichever page is displayed.
			return new PageScrollingBehavior() {
		
				@Override
				public MouseWheelListener createMouseWheelListener(ScannedDocController controller) {
					return new ImageScrollingListener(
							controller, 
							mScrollPane.getVerticalScrollBar().getModel());
				}
			};
		}
	}

	@Override
	public void stopCurrentRendering() {
		if (mImageLoadingTask != null) {
			mImageLoadingTask.cancel();
		}
	}

	private boolean isFullPageScrolling() {
		return FULL_PAGE_SCROLL_ZOOM_MODES.contains(mPageViewerModel.getZoomMode());
	}

	private void showLowQualityImage(ScannedDocumentPageModel page) {
		// Applies the same fast compound transform that the full load uses to the cached
		// thumbnail.
		BufferedImage unscaledImage = mController.getThumbnail(page).getOriginalCachedThumbnail();
		ImageTransformer lowQualityImageTransformer = mPageViewerModel.getCompoundImageTransformer(RenderingQuality.Fast);
		BufferedImage scaledImage = lowQualityImageTransformer.transformImage(unscaledImage);
		showImage(new ImagePanel(scaledImage, true), true);
	}

	private ImageLoaderCallback createImageLoaderListener() {
		return new ImageLoaderCallback() {
			@Override
			public void imageReady(BufferedImage img) {
				showImage(new ImagePanel(img, true), false);
			}

			@Override
			public void errorOccured() {
				DebugUtilities.printError("Unable to load scanned doc image");
			}
		};
	}

	private void showImage(ImagePanel zoomableImagePanel, boolean resetScroll) {
		mScrollPane.setViewportView(mImagePanelContainer);
		mImagePanelContainer.removeAll();
		mImagePanelContainer.add(zoomableImagePanel);
		// The layout depends on the new image panel's preferred size, so it is rebuilt for every
		// image rather than kept on the container.
		mImagePanelContainer.setLayout(buildLayoutManager(mPageViewerModel.getZoomMode(), zoomableImagePanel));
		// Validating before resetting the scroll bars lets their maximum reflect the new image;
		// otherwise BACKWARD would use the old content's maximum.
		mScrollPane.validate();
		if (resetScroll) {
			resetScrollBars();
		}
		mScrollPane.setWatermarkText(generateOverlayText());
		mScrollPane.repaint();
	}

	private String generateOverlayText() {
		// Example: if getPageNumber returns 3 and getPageCount returns 10, the watermark shows the
		// title and, on a second centered line, "Page 3 of 10".
		int currentPageNumber = mPageViewerModel.getCurrentDocument().getPageNumber(mPageViewerModel.getCurrentPage().getPageId());

		return "<html><center>" + ScannedDocumentModel.computeTitleLabel(mPageViewerModel.getCurrentDocument())
				+ "<br>Page " + currentPageNumber
				+ " of " + mPageViewerModel.getCurrentDocument().getPageCount() + "</center></html>";
	}

	private void resetScrollBars() {
		int initialScrollPosition;
		// Forward flips start at the top of the new page and backward flips at the bottom. A
		// scroll bar clamps its value to maximum minus extent, so passing the maximum lands on the
		// last visible position. Any other direction throws.
		switch (mPageViewerModel.getPageFlippingDirection()) {
			case FORWARD:
				initialScrollPosition = 0;
				break;
			case BACKWARD:
				initialScrollPosition = mScrollPane.getVerticalScrollBar().getMaximum();
				break;
			default:
				throw new IllegalArgumentException("Unknown page flipping direction: " + mPageViewerModel.getPageFlippingDirection());
		}

		mScrollPane.getVerticalScrollBar().setValue(initialScrollPosition);
		mScrollPane.getHorizontalScrollBar().setValue(0);
	}

	private static LayoutManager buildLayoutManager(ZoomMode currentMode, ImagePanel zoomableImagePanel) {
		switch (currentMode) {
			case FIT_TO_HEIGHT:
				// Both fit modes use a one-cell grid inside a fixed-dimension layout derived from
				// the image's aspect ratio; they differ only in the container flags chosen by
				// createImagePanelContainer. Modes other than the three fit modes get a
				// FlowLayout, which shows the image at its preferred size.
				return FixedDimensionLayout.create(new GridLayout(1, 1), buildSingleObjectHelper(zoomableImagePanel.getPreferredSize()), false);
			case FIT_TO_WIDTH:
				return FixedDimensionLayout.create(new GridLayout(1, 1), buildSingleObjectHelper(zoomableImagePanel.getPreferredSize()), false);
			case FIT_TO_PAGE:
				return new FixedAspectRatioLayout();
			default:
				return new FlowLayout();
		}
	}

	private static FixedDimensionLayoutHelper buildSingleObjectHelper(final Dimension size) {
		return new FixedDimensionLayoutHelper() {
			@Override
			public int calculatePreferredTotalLength(Container parent, int parallelLength, Axis axis) {
				// Example: an 800x1000 image gives ratio 0.8, so a parallel length of 500 yields
				// 400 on the horizontal axis; on the vertical axis the ratio becomes 1.25 and 400
				// yields 500.
				double ratio = (double) size.width / (double) size.height;
				if (axis.equals(Axis.VERTICAL_AXIS)) {
					ratio = 1 / ratio;
				}
				return (int) (parallelLength * ratio);
			}
		};
	}

	/**
	 * Container for the scannable image.
	 *
	 * Must scale properly with different zoom options
	 */
	private static JPanel createImagePanelContainer(ZoomMode zoomMode) {
		// Every mode uses the same increments but a different pair of ScrollablePanel flags; any
		// unlisted mode falls back to both flags false.
		if (ZoomMode.FIT_TO_HEIGHT.equals(zoomMode)) {
			return new ScrollablePanel(SCROLLABLE_UNIT_INCREMENT, SCROLLABLE_BLOCK_INCREMENT, true, false);
		} else if (ZoomMode.FIT_TO_WIDTH.equals(zoomMode)) {
			return new ScrollablePanel(SCROLLABLE_UNIT_INCREMENT, SCROLLABLE_BLOCK_INCREMENT, false, true);
		} else if (ZoomMode.FIT_TO_PAGE.equals(zoomMode)) {
			return new ScrollablePanel(SCROLLABLE_UNIT_INCREMENT, SCROLLABLE_BLOCK_INCREMENT, true, true);
		} else {
			return new ScrollablePanel(SCROLLABLE_UNIT_INCREMENT, SCROLLABLE_BLOCK_INCREMENT, false, false);
		}
	}

	/**
	 * Flips pages when the mouse wheel scrolls past the top or bottom of the page.
	 *
	 * The very first scroll event at an edge flips the page right away; after that,
	 * a page is flipped only when the wheel is scrolled again while already at the
	 * same edge.
	 */
	@VisibleForTesting
	public static class ImageScrollingListener implements MouseWheelListener {

		private final ScannedDocController mController;
		private final BoundedRangeModel mVerticalScrollBarModel;
		/**
		 * Counts consecutive wheel events at the bottom or top edge; an event at the other edge or
		 * mid-page resets them.
		 */
		private int mScrollBottomCount = 0;
		private int mScrollTopCount = 0;
		/**
		 * Cleared after the first event of any kind, edge or not, so only the listener's very
		 * first event can flip a page with one wheel move.
		 */
		private boolean mFirstScroll = true;

		public ImageScrollingListener(ScannedDocController controller, BoundedRangeModel verticalScrollBarModel) {
			mController = controller;
			mVerticalScrollBarModel = verticalScrollBarModel;
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {

			// Trace: after a mid-page event, one downward event at the bottom only raises
			// mScrollBottomCount to 1; the next one there flips the page and raises it to 2, and
			// each further one flips again.
			if (isAtBottom(e)) {
				if (mFirstScroll || mScrollBottomCount >= 1) {
					mController.handleMouseWheelDownOnMainView();
				} 
				mScrollBottomCount++;
				mScrollTopCount = 0;
			} else if (isAtTop(e)) {
				if (mFirstScroll || mScrollTopCount >= 1) {
					mController.handleMouseWheelUpOnMainView();
				}
				mScrollTopCount++;
				mScrollBottomCount = 0;
			} else {
				mScrollBottomCount = 0;
				mScrollTopCount = 0;
			}
			mFirstScroll = false;
		}

		private boolean isAtTop(MouseWheelEvent e) {
			boolean scrollUp = e.getUnitsToScroll() < 0;
			int scrollBarValue = mVerticalScrollBarModel.getValue(); 
			int scrollBarMinValue = mVerticalScrollBarModel.getMinimum(); 
			// The top counts only when the wheel moves up (negative units) and the value equals
			// the model minimum; a downward move at the top is an ordinary scroll.
			return scrollUp && scrollBarValue == scrollBarMinValue;
		}

		private boolean isAtBottom(MouseWheelEvent e) {
			boolean scrollDown = e.getUnitsToScroll() > 0;
			int scrollBarValue = mVerticalScrollBarModel.getValue();
			int scrollBarExtent = mVerticalScrollBarModel.getExtent();
			int scrollBarMaxValue = mVerticalScrollBarModel.getMaximum();
			// Example: with maximum 1000 and extent 300, the bottom is reached when the value is
			// 700 and the wheel moves down (positive units).
			return scrollDown && scrollBarExtent + scrollBarValue == scrollBarMaxValue;
		}

	}
}
