/*
 * Holds the selector's state: an immutable, name-sorted list of candidate models, the current
 * selection and two listener lists. Callers change the selection through setSelectedDocumentModel,
 * which tells selection listeners only when the value actually changes. fireSelectionFinished and
 * fireSelectionCancelled pass the dialog's outcome to workflow listeners, which decide what
 * happens next.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This model contains the state of an active model selector GUI.
 */
public class DocumentModelSelectorModel {
    /**
     * Sorted once at construction and never changed afterwards; ImmutableList.copyOf rejects null
     * elements with a NullPointerException.
     */
    private final List mPossibleModels;
    private final List mSelectionListeners = Lists.newArrayList();
    private final List mWorkflowListeners = Lists.newArrayList();
    
    /**
     * Null until something selects a model, and it may be set back to null.
     */
    private TemplateDocumentModel mSelectedDocumentModel;

    public DocumentModelSelectorModel(final Collection documentModels) {
        mPossibleModels = ImmutableList.copyOf(CollectionUtilities.sort(documentModels, createDocumentModelNameComparator()));
    }
    
    public void setSelectedDocumentModel(TemplateDocumentModel selectedDocumentModel) {
        // The three early returns suppress events for no-op changes. Equality is tested both ways
        // round, then the both-null case is checked. Example: current A, set A gives no event;
        // current A, set null stores null and listeners receive null; current null, set null does
        // nothing.
        if(mSelectedDocumentModel != null && mSelectedDocumentModel.equals(selectedDocumentModel)) {
            return;
        }
        if(selectedDocumentModel != null && selectedDocumentModel.equals(mSelectedDocumentModel)) {
            return;
        }
        if(selectedDocumentModel == null && mSelectedDocumentModel == null) {
            return;
        }
        this.mSelectedDocumentModel = selectedDocumentModel;
        fireModelSelected(mSelectedDocumentModel);
    }

    public TemplateDocumentModel getSelectedDocumentModel() {
        return mSelectedDocumentModel;
    }

    /**
     * The returned list is immutable, so a caller that tries to modify it gets an
     * UnsupportedOperationException.
     */
    @SuppressWarnings("unchecked")
	public List getListOfAvailableDocumentModels() {
        return mPossibleModels;
    }
    
    public void addDocumentModelSelectionListener(final DocumentModelSelectionListener listener) {
        mSelectionListeners.add(listener);
    }
    
    public void addDocumentModelSelectorWorkflowListener(final DocumentModelSelectorWorkflowListener listener) {
        mWorkflowListeners.add(listener);
    }
    
    private void fireModelSelected(final TemplateDocumentModel newlySelectedModel) {
        // Dispatch runs over a copy, so a listener that registers another listener during the
        // callback avoids a ConcurrentModificationException; the new listener is called only from
        // the next event onward.
        List listeners = Lists.newArrayList(mSelectionListeners);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            final DocumentModelSelectionListener listener = (DocumentModelSelectionListener) iterator.next();
            listener.modelSelected(newlySelectedModel);
        }
    }
    
    public void fireSelectionFinished() {
        List listeners = Lists.newArrayList(mWorkflowListeners);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            final DocumentModelSelectorWorkflowListener listener = (DocumentModelSelectorWorkflowListener) iterator.next();
            listener.selectionFinished();
        }
    }

    public void fireSelectionCancelled() {
        List listeners = Lists.newArrayList(mWorkflowListeners);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            final DocumentModelSelectorWorkflowListener listener = (DocumentModelSelectorWorkflowListener) iterator.next();
            listener.selectionCancelled();
        }
    }

    private Comparator createDocumentModelNameComparator() {
        final Collator collator = Collator.getInstance();
        // Uses the default locale's collator. Primary strength compares base letters only, so
        // names that differ only in case or accents, such as "Resume" and "résumé", compare as
        // equal.
        collator.setStrength(Collator.PRIMARY);
        return new Comparator<TemplateDocumentModel>() {
            @Override
			public int compare(final TemplateDocumentModel o1, final TemplateDocumentModel o2) {
                return collator.compare(o1.getName(), o2.getName());
            }
        };
    }

    /**
     * Listening to the selections of the document model selector.
     */
    public interface DocumentModelSelectionListener {
        /** Whenever a document model is highlighted, display its thumbnail as well as edit menu. **/
        public void modelSelected(TemplateDocumentModel selectedModel);
    }

    /**
     * This specifies the overall workflow by handling the complete and cancelled events of the document model selector.
     */
    public interface DocumentModelSelectorWorkflowListener {
        public void selectionFinished();
        public void selectionCancelled();
    }
}
