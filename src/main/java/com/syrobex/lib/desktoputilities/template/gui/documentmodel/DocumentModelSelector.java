/*
 * Lays out the document model selector: the thumbnail container, built from the controller and
 * model, fills the centre, and right-aligned OK and Cancel buttons from the actions sit below.
 * showDocumentModelSelection passes a document model on to the container so its thumbnails show it
 * as selected.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The content of the document model selector: the thumbnails of the document models, the selected
 * one framed, with OK and Cancel below.
 */
public class DocumentModelSelector {

    /**
     * Kept as a field because showDocumentModelSelection needs it after construction; only its
     * component goes into the panel.
     */
    private final DocumentModelSelectorThumbnailContainer mThumbnailContainer;
    private final JPanel mPanel;

    public DocumentModelSelector(final DocumentModelSelectorModel model, final DocumentModelSelectorController controller,
                                 final DocumentModelSelectorActions actions, final PreferenceNodeInterface node) {
        mThumbnailContainer = new DocumentModelSelectorThumbnailContainer(controller, model);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(new JButton(actions.getOkAction()));
        buttonPanel.add(new JButton(actions.getCancelAction()));
        mPanel = new JPanel(new BorderLayout());
        mPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mPanel.add(mThumbnailContainer.getComponent(), BorderLayout.CENTER);
        mPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    public JComponent getComponent() {
        return mPanel;
    }

    public void showDocumentModelSelection(final TemplateDocumentModel model) {
        mThumbnailContainer.setSelectedDocumentModel(model);
    }
}
