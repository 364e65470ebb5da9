package com.syrobex.rwl.workflow.scanneddoc.model;

/**
 * Holds only the listener contracts used by the page and selection model.
 */
public class ScannedDocumentModel {

	public interface ScannedDocumentModelPageAddedListener {
	    void pageAdded(ScannedDocumentPageModel addedPage);
	}
	
	public interface ScannedDocumentModelPageSelectionListener {
	    void documentSelected(boolean selected);
	}

}
