package com.syrobex.rwl.workflow.scanneddoc.ui;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc.FormatCompatibility;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocViewerPreferences;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;
import com.syrobex.rwl.workflow.scanneddoc.model.PageId;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationPipeline;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperationUtilities.RotateMode;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.InvertImageOperation;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.RotateImageOperation;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;

import java.util.List;

/**
 * Turns the viewer's user requests (paging, thumbnails, zoom, rotation, inversion) and the
 * downloaded documents into changes of the models the viewer draws. Rotation applies to the page
 * shown; inversion and reset apply to every page. New pages start inverted when the preferences
 * say so.
 */
public class ScannedDocController {

	private final ScannedDocumentGroupModel mGroupModel;
	private final PageViewerModel mPageViewerModel;
	private final PipelineGroup mPipelineGroup;
	private final ThumbnailGroupModel mThumbnailGroupModel;
	private final StatusBarModel mStatusBarModel;
	private final ScannedDocViewerToolbarModel mToolbarModel;
	private final ScannedDocViewerPreferences mPreferences;

	public ScannedDocController(ScannedDocumentGroupModel groupModel, PageViewerModel pageViewerModel,
			PipelineGroup pipelineGroup, ThumbnailGroupModel thumbnailGroupModel, StatusBarModel statusBarModel,
			ScannedDocViewerToolbarModel toolbarModel, ScannedDocViewerPreferences preferences) {
		mGroupModel = groupModel;
		mPageViewerModel = pageViewerModel;
		mPipelineGroup = pipelineGroup;
		mThumbnailGroupModel = thumbnailGroupModel;
		mStatusBarModel = statusBarModel;
		mToolbarModel = toolbarModel;
		mPreferences = preferences;
	}

	/**
	 * Adds one page per image of the downloaded file. The first page of the current document is
	 * selected as soon as it is there.
	 */
	public void handleDocumentDownloaded(ScannedDocumentModel documentModel, ScannedDoc doc) {
		// Requires the event dispatch thread, because the models it changes are the ones the
		// viewer draws.
		EventQueueUtilities.ensureEventDispatcherThread();
		// The file's position in its document's list becomes the page id's file index. indexOf
		// gives -1 if the list does not hold the file.
		int fileIndex = documentModel.getDocumentInfo().getScannedFileInfoList().indexOf(doc.getScannedFileInfo());
		List imageFiles = doc.getImageFiles();
		for (int i = 0; i < imageFiles.size(); i++) {
			ScannedDocumentPageModel page = new ScannedDocumentPageModel((ImageFile) imageFiles.get(i),
					doc.getScannedFileInfo(), documentModel.getDocumentIndex(), new PageId(fileIndex, i),
					doc.getFormatCompatibility());
			// The pipeline must exist before inversion is added and before the thumbnail uses it.
			mPipelineGroup.createPipelineFor(page);
			ImageOperationPipeline pipeline = mPipelineGroup.getPipeline(page);
			// Follows the current inversion state, not the preference, so pages arriving after a
			// toggle match the pages already shown.
			if (mStatusBarModel.isIsInverted()) {
				pipeline.addInvert(new InvertImageOperation());
			}
			documentModel.addPage(page);
			mThumbnailGroupModel.updateThumbnail(page, documentModel, pipeline);
			// Only the first image of the first file, and only for the current document, so pages
			// of other documents never take the selection.
			if (page.getPageId().isFirst() && documentModel.equals(mGroupModel.getCurrentDocument())) {
				mGroupModel.setSelectedPage(page);
			}
		}
	}

	/**
	 * A file that could not be downloaded leaves the documents incomplete, which the status bar
	 * shows.
	 */
	public void handleDownloadFailed() {
		mStatusBarModel.setHasPartialResults(true);
	}

	public void handleLoadingProgress(int loadedFiles, int totalFiles) {
		// An integer percent, rounded down: 2 of 3 files gives 66. No files counts as complete,
		// which avoids a division by zero.
		mStatusBarModel.setLoadingProgress(totalFiles == 0 ? 100 : loadedFiles * 100 / totalFiles);
	}

	public void handleThumbnailClicked(ScannedDocumentPageModel page) {
		mGroupModel.setSelectedPage(page);
	}

	public void handleMouseWheelUpOnMainView() {
		mGroupModel.previousPage();
	}

	public void handleMouseWheelDownOnMainView() {
		mGroupModel.nextPage();
	}

	public void handleZoomRequest(ZoomMode zoomMode) {
		mPageViewerModel.changeZoomMode(zoomMode);
		mStatusBarModel.setZoomMode(zoomMode);
	}

	public void handleRotationRequest(RotateMode rotateMode) {
		ScannedDocumentPageModel page = mPageViewerModel.getCurrentPage();
		// With no page shown there is nothing to rotate.
		if (page == null) {
			return;
		}
		RotateImageOperation.RotationType rotationType = rotateMode == RotateMode.CLOCKWISE
				? RotateImageOperation.RotationType.CLOCKWISE : RotateImageOperation.RotationType.COUNTER_CLOCKWISE;
		// Rotation goes only to this page's pipeline; other pages keep their own.
		mPipelineGroup.getPipeline(page).addRotation(new RotateImageOperation(rotationType, rotateMode.getDegrees()));
	}

	public void handleInvertRequest() {
		// Both the pipelines and the status flag change, so pages downloaded later read the flag
		// and match.
		mPipelineGroup.addInvertOperation(new InvertImageOperation());
		mStatusBarModel.toggleInvert();
	}

	public boolean isScannedDocViewerInvertedInPreferences() {
		return mPreferences.isScannedDocViewerInverted();
	}

	/**
	 * Back to the view the preferences give: no rotation, their inversion and their zoom.
	 */
	public void handleResetRequest() {
		// Clears every operation first, so the inversion added below is the only one left.
		mPipelineGroup.reset();
		boolean inverted = mPreferences.isScannedDocViewerInverted();
		if (inverted) {
			mPipelineGroup.addInvertOperation(new InvertImageOperation());
		}
		// Set rather than toggled, so the flag matches the pipelines whatever its previous value.
		mStatusBarModel.setIsInverted(inverted);
		handleZoomRequest(mPreferences.getScannedDocViewerZoomMode());
	}

	/**
	 * Image operations only apply to pages shown as images.
	 */
	public void handleDocumentFormatChanged(FormatCompatibility formatCompatibility) {
		mToolbarModel.setImageOperationEnabled(formatCompatibility == FormatCompatibility.IMAGE);
	}

	public PageThumbnailModel getThumbnail(ScannedDocumentPageModel page) {
		// Thumbnail models are kept per document and then per page, so the page's document is
		// looked up first.
		return mThumbnailGroupModel.getThumbnailModel(mGroupModel.getDocumentModelFor(page)).getPageThumbnailModel(page);
	}
}
