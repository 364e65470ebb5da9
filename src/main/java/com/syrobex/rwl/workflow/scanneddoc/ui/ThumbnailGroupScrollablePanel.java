/*
 * Shows the documents of one thumbnail group as a vertically scrolling panel of thumbnail
 * components and keeps it in step with the group model. The constructor builds a component for
 * each document already in the model and then registers a group listener. An added document gets
 * its own component, stored in a model-to-component map, and the whole panel is then refilled in
 * model order. An updated page reloads a scaled copy of its image into that page's thumbnail model
 * and repaints. Each document also gets a selection listener that scrolls its component into view.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Panel.ScrollablePanel;

import com.google.common.collect.Maps;
import com.syrobex.lib.desktoputilities.layout.ProportionalThumbnailLayout;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel.ScannedDocumentModelPageSelectionListener;
import com.syrobex.rwl.workflow.scanneddoc.ui.ImageLoaderCallback;
import com.syrobex.rwl.workflow.scanneddoc.ui.ThumbnailGroupModel.ThumbnailGroupModelListener;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationUtilities;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ThumbnailGroupScrollablePanel {

	/**
	 * Passed as the maximum width to the scale operation built in loadAndCacheThumbnailImage.
	 */
	private static final int THUMBNAIL_IMAGE_REDUCED_WIDTH = 500;
	private static final int PADDING = 10;

	private final ScrollablePanel mScrollablePanel;
	private final JScrollPane mScrollPane;
	private final ThumbnailGroupModel mThumbnailGroupModel;
	/**
	 * Holds one DocumentThumbnailComponent per DocumentThumbnailModel added; nothing here removes
	 * entries, and adding the same model again replaces its component.
	 */
	private final Map mModelToComponentMap;

	public ThumbnailGroupScrollablePanel(ThumbnailGroupModel thumbnailGroupModel, final ScannedDocController controller, final ImageLoader imageLoader) {
		mThumbnailGroupModel = thumbnailGroupModel;
		mModelToComponentMap = Maps.newHashMap();

		// A block scroll moves by one whole visible height or width, so each block step shows an
		// entirely new screenful.
		mScrollablePanel = new ScrollablePanel(0, 0, false, true) {

			@Override
			public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
				if (orientation == SwingConstants.VERTICAL) {
					return visibleRect.height;
				} else {
					return visibleRect.width;
				}
			}

			@Override
			public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
				if (orientation == SwingConstants.VERTICAL) {
					return visibleRect.width;
				} else {
					return visibleRect.height;
				}
			}
		};
		mScrollPane = new JScrollPane(mScrollablePanel);
		mScrollPane.setName("THUMBNAIL_SCROLLPANE");
		mScrollablePanel.setLayout(ProportionalThumbnailLayout.create(5));
		mScrollablePanel.setBorder(BorderFactory.createEmptyBorder(PADDING, PADDING, PADDING, PADDING));

		// Existing documents are added before the listener is attached, and later additions arrive
		// through that listener; each call rebuilds the whole panel, so n initial documents cause
		// n rebuilds.
		for (DocumentThumbnailModel documentThumbnailModel : thumbnailGroupModel.getThumbnailModels()) {
			addThumbnail(documentThumbnailModel, controller);
		}

		thumbnailGroupModel.setThumbnailGroupModelListener(createModelListener(imageLoader, controller));
	}

	private ThumbnailGroupModelListener createModelListener(final ImageLoader imageLoader, final ScannedDocController controller) {
		return new ThumbnailGroupModelListener() {

			@Override
			public void thumbnailAdded(DocumentThumbnailModel documentThumbnailModel) {
				addThumbnail(documentThumbnailModel, controller);
			}

			@Override
			public void thumbnailUpdated(DocumentThumbnailModel documentThumbnailModel,
					final PageThumbnailModel pageThumbnailModel) {
				/*
				 * Instead of adding a new component, we just reload the image (cached for speed)
				 * and repaint/revalidate.
				 */
				loadAndCacheThumbnailImage(pageThumbnailModel, imageLoader);
				mScrollablePanel.revalidate();
				mScrollablePanel.repaint();
			}
		};
	}

	/**
	 * This component must be added to GUI somehow
	 */
	public JComponent getComponent() {
		return mScrollPane;
	}

	/**
	 * Adds document to thumbnail panel
	 */
	private void addThumbnail(final DocumentThumbnailModel documentThumbnailModel, ScannedDocController controller) {
		// The check comes first because the map and the Swing container below are changed without
		// any locking.
		EventQueueUtilities.ensureEventDispatcherThread(); // should be called on EDT to avoid threading issues

		DocumentThumbnailComponent documentThumbnail = new DocumentThumbnailComponent(documentThumbnailModel, controller);
		// The listener closes over this component, so selecting the document later scrolls to this
		// exact component.
		documentThumbnailModel.getDocumentModel().addPageSelectionListener(createDocumentModelListener(documentThumbnail));

		mModelToComponentMap.put(documentThumbnailModel, documentThumbnail);

		// The panel is refilled rather than appended to, so its order follows the group model and
		// not the unordered HashMap.
		rebuildThumbnails();
	}

	private void rebuildThumbnails() {
		DebugUtilities.printDebug("Rebuilding all thumbnails components.");

		mScrollablePanel.removeAll();

		for (DocumentThumbnailModel thumbnailModel: mThumbnailGroupModel.getThumbnailModels()) {

			// Models with no stored component are skipped, so the panel can hold fewer components
			// than the model has documents.
			DocumentThumbnailComponent documentThumbnail = (DocumentThumbnailComponent) mModelToComponentMap.get(thumbnailModel);
			if (documentThumbnail != null) {
				mScrollablePanel.add(documentThumbnail.getComponent());
			}
		}

		mScrollablePanel.revalidate();

	}

	private ScannedDocumentModelPageSelectionListener createDocumentModelListener(final DocumentThumbnailComponent thumbnail) {
		return new ScannedDocumentModelPageSelectionListener() {

			/**
			 * Scrolls the thumbnail into view if it is selected.
			 */
			@Override
			public void documentSelected(boolean isSelected) {
				if (isSelected) {
					// The bounds are in the coordinates of the component's parent, so they are
					// converted into the viewport's space before the viewport scrolls; deselection
					// does nothing.
					Rectangle thumbnailLocationRelativeToScroller = SwingUtilities.convertRectangle(
							thumbnail.getComponent().getParent(),
							thumbnail.getComponent().getBounds(),
							mScrollPane.getViewport());
					mScrollPane.getViewport().scrollRectToVisible(thumbnailLocationRelativeToScroller);
				}
			}
		};
	}

	private static void loadAndCacheThumbnailImage(final PageThumbnailModel model, final ImageLoader imageLoader) {
		ImageFile thumbnailFile = model.getPageModel().getImageFile();

		ImageOperation maximumWidthScaleOperation =
				ImageOperationUtilities.createMaximumWidthScaleOperation(THUMBNAIL_IMAGE_REDUCED_WIDTH, thumbnailFile.getImageSize());
		// The image reaches the page thumbnail model only through this callback; on error nothing
		// is stored and the model keeps whatever it held.
		imageLoader.loadImage(thumbnailFile.getFile(), maximumWidthScaleOperation, new ImageLoaderCallback() {

			@Override
			public void imageReady(BufferedImage image) {
				model.setOriginalCachedThumbnail(image);
			}

			@Override
			public void errorOccured() {
			}
		});
	}
}
