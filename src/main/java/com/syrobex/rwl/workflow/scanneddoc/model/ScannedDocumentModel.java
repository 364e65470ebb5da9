package com.syrobex.rwl.workflow.scanneddoc.model;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;

import java.util.List;

/**
 * One scanned document of the group: its pages, kept in page order as they arrive, and the page
 * shown now. A document counts as selected while one of its pages is selected.
 */
public class ScannedDocumentModel {

	private final ScannedDocumentInfo mDocumentInfo;
	private final int mDocumentIndex;
	private final List<ScannedDocumentPageModel> mPages = Lists.newArrayList();
	private final List<ScannedDocumentModelPageAddedListener> mPageAddedListeners = Lists.newArrayList();
	private final List<ScannedDocumentModelPageSelectionListener> mPageSelectionListeners = Lists.newArrayList();
	private ScannedDocumentPageModel mCurrentPage;

	/**
	 * @param documentIndex the document's 1-based place in its group
	 */
	public ScannedDocumentModel(ScannedDocumentInfo documentInfo, int documentIndex) {
		mDocumentInfo = documentInfo;
		mDocumentIndex = documentIndex;
	}

	/**
	 * "2. Consent form (PDF)": the place in the group, the description, and the file type once
	 * the first page is there.
	 */
	public static String computeTitleLabel(ScannedDocumentModel documentModel) {
		String description = documentModel.getDocumentInfo().getDocumentDescription();
		String label = documentModel.getDocumentIndex() + ". " + (StringCheck.isStringBlank(description) ? "Document" : description);
		if (documentModel.hasPages() && documentModel.getFirstPage().getPageId().isFirst()) {
			String fileType = documentModel.getFirstPage().getScannedFileInfo().getFileType();
			if (!StringCheck.isStringBlank(fileType)) {
				label += " (" + fileType + ")";
			}
		}
		return label;
	}

	public ScannedDocumentInfo getDocumentInfo() {
		return mDocumentInfo;
	}

	public int getDocumentIndex() {
		return mDocumentIndex;
	}

	/**
	 * Inserts the page at its place by page id; the first page added becomes the current one.
	 */
	public void addPage(ScannedDocumentPageModel page) {
		int index = 0;
		while (index < mPages.size() && mPages.get(index).getPageId().compareTo(page.getPageId()) < 0) {
			index++;
		}
		mPages.add(index, page);
		if (mCurrentPage == null) {
			mCurrentPage = page;
		}
		page.addModelListener(new ScannedDocumentPageModel.ScannedDocumentPageModelListener() {
			public void selected(boolean selected) {
				fireDocumentSelected(selected || isAnyPageSelected());
			}
		});
		for (ScannedDocumentModelPageAddedListener listener : ImmutableList.copyOf(mPageAddedListeners)) {
			listener.pageAdded(page);
		}
	}

	public List<ScannedDocumentPageModel> getPageModels() {
		return ImmutableList.copyOf(mPages);
	}

	public int getPageCount() {
		return mPages.size();
	}

	/**
	 * @return the 1-based number of the page among the pages there now, or 0 if it is not there
	 */
	public int getPageNumber(PageId pageId) {
		for (int i = 0; i < mPages.size(); i++) {
			if (mPages.get(i).getPageId().equals(pageId)) {
				return i + 1;
			}
		}
		return 0;
	}

	public boolean hasPages() {
		return !mPages.isEmpty();
	}

	public ScannedDocumentPageModel getFirstPage() {
		return mPages.get(0);
	}

	public ScannedDocumentPageModel getLastPage() {
		return mPages.get(mPages.size() - 1);
	}

	public ScannedDocumentPageModel getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(ScannedDocumentPageModel currentPage) {
		mCurrentPage = currentPage;
	}

	public boolean hasNextPage() {
		return mCurrentPage != null && mPages.indexOf(mCurrentPage) + 1 < mPages.size();
	}

	public ScannedDocumentPageModel getNextPage() {
		return mPages.get(mPages.indexOf(mCurrentPage) + 1);
	}

	public boolean hasPreviousPage() {
		return mCurrentPage != null && mPages.indexOf(mCurrentPage) > 0;
	}

	public ScannedDocumentPageModel getPreviousPage() {
		return mPages.get(mPages.indexOf(mCurrentPage) - 1);
	}

	public void addPageAddedListener(ScannedDocumentModelPageAddedListener listener) {
		mPageAddedListeners.add(listener);
	}

	public void addPageSelectionListener(ScannedDocumentModelPageSelectionListener listener) {
		mPageSelectionListeners.add(listener);
	}

	private boolean isAnyPageSelected() {
		for (ScannedDocumentPageModel page : mPages) {
			if (page.isSelected()) {
				return true;
			}
		}
		return false;
	}

	private void fireDocumentSelected(boolean selected) {
		for (ScannedDocumentModelPageSelectionListener listener : ImmutableList.copyOf(mPageSelectionListeners)) {
			listener.documentSelected(selected);
		}
	}

	public interface ScannedDocumentModelPageAddedListener {
	    void pageAdded(ScannedDocumentPageModel addedPage);
	}
	
	public interface ScannedDocumentModelPageSelectionListener {
	    void documentSelected(boolean selected);
	}

}
