/*
 * Creates the viewers of the document window: a fixed message, an error message with the look and
 * feel's error icon, or a live viewer for one order. The live viewer cancels any running search
 * and downloads, shows a searching message and queries the order's documents. When the result
 * arrives, it swaps the message for a panel of toolbar, thumbnail strip, page view and status bar,
 * all wired to one controller. It then starts one download per file of every document. Each
 * success adds pages through the controller, each failure marks the results partial, and each
 * finished file advances the progress.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.ScannedDocumentService;
import com.syrobex.rwl.documentviewer.ui.MessageComponent;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocViewerPreferences;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocumentViewerBuilder;
import com.syrobex.rwl.workflow.scanneddoc.io.DiskCacheScannedDocumentDownloadManager;
import com.syrobex.rwl.workflow.scanneddoc.io.ScannedDocumentDownloadManager;
import com.syrobex.rwl.workflow.scanneddoc.io.ScannedDocumentDownloadManagerCallback;
import com.syrobex.rwl.workflow.scanneddoc.io.ScannedDocumentSearcher;
import com.syrobex.rwl.workflow.scanneddoc.io.ScannedDocumentSearcherListener;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer.DefaultRendererRegistry;
import com.syrobex.rwl.workflow.scanneddoc.util.OpenDocumentTask;
import com.syrobex.rwl.workflow.scanneddoc.util.ScannedDocumentSorter;
import com.syrobex.scanneddocservice.lib.ScannedDocumentQueryResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Builds the scanned document viewers of the document window. A viewer shows the documents of
 * one order, the current one first: it queries them, downloads every file in the background and
 * shows the pages as they arrive, with thumbnails, toolbar and status bar.
 */
public class DefaultScannedDocViewerBuilder implements ScannedDocumentViewerBuilder {

	/**
	 * Thread counts for the thumbnail and page image loaders, and the strip's fixed width in
	 * pixels.
	 */
	private static final int THUMBNAIL_LOADER_THREADS = 2;
	private static final int PAGE_LOADER_THREADS = 1;
	private static final int THUMBNAIL_STRIP_WIDTH = 200;

	private final ScannedDocumentService mScannedDocumentService;
	private final ScannedDocViewerPreferences mPreferences;
	private final OpenDocumentTask mOpenDocumentTask;
	private final File mTempImageDirectory;
	private final UserPromptInterface mUserPromptInterface;

	public DefaultScannedDocViewerBuilder(ScannedDocumentService scannedDocumentService,
			PreferenceNodeInterface localSystemPrefs, ScannedDocViewerPreferences preferences,
			OpenDocumentTask openDocumentTask, File tempImageDirectory, UserPromptInterface userPromptInterface) {
		mScannedDocumentService = scannedDocumentService;
		mPreferences = preferences;
		mOpenDocumentTask = openDocumentTask;
		mTempImageDirectory = tempImageDirectory;
		mUserPromptInterface = userPromptInterface;
	}

	/**
	 * Selecting the order here starts the search at once, so the returned viewer first shows the
	 * searching message.
	 */
	public ScannedDocViewer buildScannedDocumentViewer(WorklistOrder currentOrder, Set potentialPriors) {
		OrderDocumentsViewer viewer = new OrderDocumentsViewer();
		viewer.setSelectedOrder(currentOrder);
		return viewer;
	}

	public ScannedDocViewer buildInformationMessage(String message) {
		return new DefaultScannedDocViewerBuilderMessageBasedScannedDocViewer(message);
	}

	public ScannedDocViewer buildErrorMessage(String i18nErrorMessage) {
		return new DefaultScannedDocViewerBuilderMessageBasedScannedDocViewer(i18nErrorMessage,
				UIManager.getIcon("OptionPane.errorIcon"));
	}

	/**
	 * Selecting another order drops the documents shown and what is still downloading for them.
	 */
	private final class OrderDocumentsViewer implements ScannedDocViewer, ScannedDocViewerModel {

		/**
		 * The viewer's one visible component; show swaps its single centre child for each state.
		 */
		private final JPanel mPanel = new JPanel(new BorderLayout());
		/**
		 * One searcher per viewer; a new search and dispose both cancel its current task first.
		 */
		private final ScannedDocumentSearcher mSearcher = new ScannedDocumentSearcher(mScannedDocumentService);
		/**
		 * Null until documents are found, and again after disposeDownloads; it only ever holds the
		 * current order's downloads.
		 */
		private ScannedDocumentDownloadManager mDownloadManager;

		public RenderedComponent getComponent() {
			return new RenderedComponent() {
				public JComponent getComponent() {
					return mPanel;
				}
			};
		}

		public ScannedDocViewerModel getModel() {
			return this;
		}

		public void dispose() {
			mSearcher.cancelCurrentTask();
			disposeDownloads();
		}

		/**
		 * The previous search and downloads are cancelled before the searching message is shown
		 * and the new query, keyed by the order's workflow item id, starts.
		 */
		public void setSelectedOrder(WorklistOrder order) {
			mSearcher.cancelCurrentTask();
			disposeDownloads();
			show(new MessageComponent("Searching for scanned documents...", null));
			mSearcher.searchForScannedDocuments(WorklistOrderUtils.extractWorkflowItemId(order),
					new ScannedDocumentSearcherListener() {
						public void handleScannedDocQueryResult(ScannedDocumentQueryResult result) {
							showDocuments(result);
						}

						// A failed query is logged and replaces the searching message with an
						// error message; no downloads start.
						public void handleException(Exception e) {
							DebugUtilities.printException("ScannedDoc: could not query the scanned documents.", e);
							show(new MessageComponent("The scanned documents could not be retrieved.",
									UIManager.getIcon("OptionPane.errorIcon")));
						}
					});
		}

		/**
		 * Documents are sorted requisitions first. An empty list shows a plain message and starts
		 * nothing. Otherwise all models and panels are built fresh for this result. A partial
		 * query result is flagged on the status bar before any download can add its own failure.
		 */
		private void showDocuments(ScannedDocumentQueryResult result) {
			List documentInfos = ScannedDocumentSorter.sortDocumentsRequisitionFirst(result.getScannedDocumentInfoList());
			if (documentInfos.isEmpty()) {
				show(new MessageComponent("There are no scanned documents for this order.", null));
				return;
			}
			// These models are reached only through the one controller built below, which is how
			// user actions and downloads update thumbnails, page view and status bar together.
			ScannedDocumentGroupModel groupModel = new ScannedDocumentGroupModel(documentInfos);
			PipelineGroup pipelineGroup = new PipelineGroup();
			PageViewerModel pageViewerModel = new PageViewerModel(groupModel, pipelineGroup, mPreferences);
			ThumbnailGroupModel thumbnailGroupModel = new ThumbnailGroupModel(groupModel);
			StatusBarModel statusBarModel = new StatusBarModel(mPreferences);
			statusBarModel.setHasPartialResults(result.isPartialResult());
			ScannedDocViewerToolbarModel toolbarModel = new ScannedDocViewerToolbarModel();
			ScannedDocController controller = new ScannedDocController(groupModel, pageViewerModel, pipelineGroup,
					thumbnailGroupModel, statusBarModel, toolbarModel, mPreferences);

			JPanel viewerPanel = new JPanel(new BorderLayout());
			viewerPanel.add(new ScannedDocViewerToolbar(toolbarModel, new ScannedDocViewerToolbarActions(controller))
					.getToolbar(), BorderLayout.NORTH);
			JComponent thumbnails = new ThumbnailGroupScrollablePanel(thumbnailGroupModel, controller,
					FileImageLoader.FACTORY.createImageLoader("Thumbnail", THUMBNAIL_LOADER_THREADS)).getComponent();
			// The strip follows its viewport's width, which its layout takes from the strip itself,
			// so the strip's width is given here.
			thumbnails.setPreferredSize(new Dimension(THUMBNAIL_STRIP_WIDTH, 0));
			viewerPanel.add(thumbnails, BorderLayout.WEST);
			viewerPanel.add(new PageViewer(pageViewerModel, controller, mOpenDocumentTask,
					new PageViewerNavigationModel(groupModel), mUserPromptInterface,
					DefaultRendererRegistry.DEFAULT_RENDERER_FACTORY.createRendererRegistry(controller,
							FileImageLoader.FACTORY.createImageLoader("Page", PAGE_LOADER_THREADS), pageViewerModel,
							mUserPromptInterface, mOpenDocumentTask)).getComponent(), BorderLayout.CENTER);
			viewerPanel.add(new StatusBar(statusBarModel).getComponent(), BorderLayout.SOUTH);
			// The panel is shown before the downloads start, so pages appear as each file arrives.
			show(viewerPanel);

			startDownloads(groupModel, controller);
		}

		private void startDownloads(ScannedDocumentGroupModel groupModel, final ScannedDocController controller) {
			mDownloadManager = new DiskCacheScannedDocumentDownloadManager(mScannedDocumentService, mTempImageDirectory);
			// Files are counted up front so progress is a share of the whole; for example,
			// documents with 3 and 1 files give totalFiles 4.
			int fileCount = 0;
			for (Iterator it = groupModel.getDocumentModels().iterator(); it.hasNext();) {
				fileCount += ((ScannedDocumentModel) it.next()).getDocumentInfo().getScannedFileInfoList().size();
			}
			final int totalFiles = fileCount;
			// The one-element array lets the anonymous callbacks share a mutable count. Each
			// handleFinally adds one, so with 4 files the progress reads 25, 50, 75, then 100
			// percent.
			final int[] finishedFiles = new int[1];
			// Reports 0 before any download; with no files at all, the controller reports 100
			// instead.
			controller.handleLoadingProgress(0, totalFiles);
			for (Iterator it = groupModel.getDocumentModels().iterator(); it.hasNext();) {
				final ScannedDocumentModel documentModel = (ScannedDocumentModel) it.next();
				ScannedDocumentInfo documentInfo = documentModel.getDocumentInfo();
				for (Iterator files = documentInfo.getScannedFileInfoList().iterator(); files.hasNext();) {
					// Each file gets its own callback holding its document model, so the
					// controller adds the pages to the right document.
					mDownloadManager.startDownloadingDocument((ScannedFileInfo) files.next(),
							new ScannedDocumentDownloadManagerCallback() {
								public void downloadSuccessful(ScannedDoc doc) {
									controller.handleDocumentDownloaded(documentModel, doc);
								}

								public void errorOccured(ScannedDoc doc) {
									controller.handleDownloadFailed();
								}

								public void handleFinally() {
									controller.handleLoadingProgress(++finishedFiles[0], totalFiles);
								}

								// Cancellation adds nothing to the view.
								public void handleCancelled() {
								}
							});
				}
			}
		}

		/**
		 * The tasks are cancelled before the manager is disposed, then the field is cleared so a
		 * repeated call does nothing.
		 */
		private void disposeDownloads() {
			if (mDownloadManager != null) {
				mDownloadManager.cancelAllTasks();
				mDownloadManager.dispose();
				mDownloadManager = null;
			}
		}

		/**
		 * Swing does not re-lay out or redraw a container after its children change, so revalidate
		 * and repaint follow the swap.
		 */
		private void show(JComponent component) {
			mPanel.removeAll();
			mPanel.add(component, BorderLayout.CENTER);
			mPanel.revalidate();
			mPanel.repaint();
		}
	}
}
