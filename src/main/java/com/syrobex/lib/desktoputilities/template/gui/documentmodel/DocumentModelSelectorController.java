/*
 * Turns user gestures into model changes: finishing and cancelling fire the model's workflow
 * events, and selection changes go straight to the model, which tells selection listeners only
 * when the value actually changes.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;

import java.util.List;

public class DocumentModelSelectorController {
	private final DocumentModelSelectorModel mSelectorModel;

	public DocumentModelSelectorController(final DocumentModelSelectorModel selectorModel) {
		mSelectorModel= selectorModel;
	}
    
    public void finishSelection() {
        mSelectorModel.fireSelectionFinished();
    }
    
    public void cancelSelection() {
        mSelectorModel.fireSelectionCancelled();
    }

    public void changeSelectedModel(TemplateDocumentModel newlySelectedModel) {
        mSelectorModel.setSelectedDocumentModel(newlySelectedModel);
    }
    
    /**
     * Picks the head of the model's name-sorted list; with no models the selection is left as it
     * was.
     */
    public void selectFirstDocumentModel() {
    	List<TemplateDocumentModel> availableModels = mSelectorModel.getListOfAvailableDocumentModels();
        if (availableModels.isEmpty()) {
        	return;
        }
        changeSelectedModel(availableModels.iterator().next());
    }
}
