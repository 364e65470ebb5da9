/*
 * Holds the ordered documents of one scanned group and the single page selected across them, and
 * moves that selection page by page. Documents are numbered from 1 in the order given, and a page
 * finds its document through that number. nextPage and previousPage step within the current
 * document and cross into the neighbouring document only when that document has pages. Both end in
 * setSelectedPage, which updates every page's flag, the current document and page, and the flip
 * direction, and then notifies the one group listener.
 */
package com.syrobex.rwl.workflow.scanneddoc.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;

import java.util.List;

public class ScannedDocumentGroupModel {

    public enum PageFlippingDirection {FORWARD, BACKWARD}

    private final List<ScannedDocumentModel> mDocumentModels;
    private ScannedDocumentModel mCurrentDocument;
    private ScannedDocumentGroupModelListener mGroupModelListener;
    private PageFlippingDirection mPageFlippingDirection = PageFlippingDirection.FORWARD;

    /**
     * An empty list gives a model with no current document; the navigation methods check
     * hasDocuments before touching it.
     */
    public ScannedDocumentGroupModel(List<ScannedDocumentInfo> documentInfos) {
        Preconditions.checkNotNull(documentInfos);

        int documentIndex = 1;
        Builder<ScannedDocumentModel> builder = ImmutableList.builder();
        for (ScannedDocumentInfo documentInfo: documentInfos) {
            builder.add(new ScannedDocumentModel(documentInfo, documentIndex++));
        }
        mDocumentModels = builder.build();
        if (!documentInfos.isEmpty()) {
        	//Current selected document is by default the first document
        	mCurrentDocument = mDocumentModels.iterator().next();
        }
    }

    public List<ScannedDocumentModel> getDocumentModels() {
        return mDocumentModels;
    }

    /**
     * Relies on the page's 1-based document index matching the numbering made in the constructor;
     * for example, index 3 reads list element 2.
     */
    public ScannedDocumentModel getDocumentModelFor(ScannedDocumentPageModel pageModel) {
        return mDocumentModels.get(pageModel.getDocumentIndex() - 1);
    }

    public void setPageSelectionListener(ScannedDocumentGroupModelListener groupModelListener) {
        // Once a non-null listener is set, any further call throws IllegalStateException.
        if (mGroupModelListener != null) {
            throw new IllegalStateException();
        }
        mGroupModelListener = groupModelListener;
    }

    public boolean hasDocuments() {
        return !mDocumentModels.isEmpty();
    }

    public ScannedDocumentModel getCurrentDocument() {
        return mCurrentDocument;
    }

    public boolean nextPage() {
        if (!hasDocuments()) {
            return false;
        }

        if (mCurrentDocument.hasNextPage()) {
            setSelectedPage(mCurrentDocument.getNextPage(), PageFlippingDirection.FORWARD);  
            return true;

        } else if (hasNextDocument() && getNextDocument().hasPages()) {
            setSelectedPage(getNextDocument().getFirstPage(), PageFlippingDirection.FORWARD);
            return true;
        }

        return false;
    }

    public boolean previousPage() {
        if (!hasDocuments()) {
            return false;
        }

        if (mCurrentDocument.hasPreviousPage()) { 
        	setSelectedPage(mCurrentDocument.getPreviousPage(), PageFlippingDirection.BACKWARD);
            return true;
            
        } else if (hasPreviousDocument() && getPreviousDocument().hasPages()) {
        	setSelectedPage(getPreviousDocument().getLastPage(), PageFlippingDirection.BACKWARD);
            return true;
        }
        return false;
    }
    
    /**
     * Set the selected page, and by default, this will define a forward navigation
     * @param selectedPage
     */
    public void setSelectedPage(ScannedDocumentPageModel selectedPage) {
    	setSelectedPage(selectedPage, PageFlippingDirection.FORWARD);
    }
    
    public void setSelectedPage(ScannedDocumentPageModel selectedPage, PageFlippingDirection pageFlippingDirection) { //TODO: Refactor for simplicity
    	setPageFlippingDirection(pageFlippingDirection);
        // Every page is visited so that all other pages are deselected; a page model fires its
        // listeners only when its flag changes. If selectedPage belongs to no document, every page
        // ends up deselected and the current document and page keep their old values, but the
        // direction has already changed.
        for (ScannedDocumentModel documentModel: mDocumentModels) {
            for (ScannedDocumentPageModel pageModel: documentModel.getPageModels()) {
                // A null selectedPage fails here with NullPointerException.
                boolean currentPageIsSelectedPage = selectedPage.equals(pageModel);
                pageModel.setSelected(currentPageIsSelectedPage);
                if (currentPageIsSelectedPage) {
                    setCurrentDocument(documentModel);
                    documentModel.setCurrentPage(pageModel);
                    firePageSelected(selectedPage);
                }
            }
        }
    }

	public PageFlippingDirection getPageFlippingDirection() {
		return mPageFlippingDirection;
	}
	
	private void setPageFlippingDirection(PageFlippingDirection pageFlippingDirection) {
		mPageFlippingDirection = pageFlippingDirection;
	}

    /**
     * Callers check hasPreviousDocument first; without that check the index would be -1 and get
     * would throw.
     */
    private ScannedDocumentModel getPreviousDocument() {
        return mDocumentModels.get(mDocumentModels.indexOf(mCurrentDocument) - 1);
    }

    /**
     * Callers check hasNextDocument first; otherwise the index equals the list size and get
     * throws.
     */
    private ScannedDocumentModel getNextDocument() {
        return mDocumentModels.get(mDocumentModels.indexOf(mCurrentDocument) + 1);
    }

    private boolean hasPreviousDocument() {
        return mDocumentModels.indexOf(mCurrentDocument) > 0;
    }

    private boolean hasNextDocument() {
        return mDocumentModels.indexOf(mCurrentDocument) + 1 < mDocumentModels.size();
    }

    private void firePageSelected(ScannedDocumentPageModel selectedPage) {
        if (mGroupModelListener != null) {
            mGroupModelListener.pageSelected(selectedPage);
        }
    }

    private void setCurrentDocument(ScannedDocumentModel currentDocument) {
        mCurrentDocument = currentDocument;
    }

    public interface ScannedDocumentGroupModelListener {
        void pageSelected(ScannedDocumentPageModel scannedDocumentPageModel);
    }
}
