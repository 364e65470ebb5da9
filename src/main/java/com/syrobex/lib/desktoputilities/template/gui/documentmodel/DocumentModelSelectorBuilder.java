package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.lib.desktoputilities.template.gui.documentmodel.DocumentModelSelectorModel.DocumentModelSelectionListener;
import com.syrobex.lib.desktoputilities.template.gui.documentmodel.DocumentModelSelectorModel.DocumentModelSelectorWorkflowListener;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Window;
import java.util.Collection;

/**
 * Kick off a document model selector.
 * <p>
 * The building is done through a static function in order to simplify code reuse.  Since construction of the selector prompts a
 * user input and returns a single document model, there is no use in storing the objects for later reuse.
 */
public class DocumentModelSelectorBuilder {
    /**
     * Creates a dialog for selecting a SuperTemplate for a Report.
     * 
     * @param models
     *            a Collection of models to be displayed within the selector
     * @param owner
     *            the Window which should own the modal dialog. Can be <code> null </code>
     * @param node
     *            the core module preferences
     * @return an instance of the selected TemplateDocumentModel
     */
    public static TemplateDocumentModel showDocumentModelSelector(final Collection models, final Window owner,
                                                                  final PreferenceNodeInterface node) {
        // The dialog is application modal, so setVisible blocks this thread until dispose; the
        // selection is read only after that return.
        EventQueueUtilities.ensureEventDispatcherThread();
        DebugUtilities.printTrace("Showing document model selector");
        
        final DocumentModelSelectorModel model = new DocumentModelSelectorModel(models);
        final DocumentModelSelectorController controller = new DocumentModelSelectorController(model);
        final DocumentModelSelectorDialog dialog = new DocumentModelSelectorDialog(controller, owner, node);
        // The workflow listener must be registered before the dialog is shown, otherwise OK and
        // Cancel would fire to no listener and the modal dialog would never close.
        model.addDocumentModelSelectorWorkflowListener(createWorkflowListener(model, controller, dialog));

        final DocumentModelSelectorActions actions = new DocumentModelSelectorActions(controller);
        final DocumentModelSelector modelSelector = new DocumentModelSelector(model, controller, actions, node);
        // Registered before selectFirstDocumentModel so the initial selection is painted; adding
        // it later would leave every thumbnail with the unselected border.
        model.addDocumentModelSelectionListener(createSelectionListener(modelSelector));
        dialog.setContentPane(modelSelector.getComponent());
        
        // With an empty collection nothing is selected and the method returns null unless the user
        // clicks a model.
        controller.selectFirstDocumentModel();
        dialog.setVisible(true);
        
        DebugUtilities.printTrace("Finished selection with document model:" + model.getSelectedDocumentModel());
        // Null means the user cancelled, closed the dialog, or no model was ever selected.
        return model.getSelectedDocumentModel();
    }

    private static DocumentModelSelectionListener createSelectionListener(final DocumentModelSelector modelSelector) {
        return new DocumentModelSelectionListener() {
            @Override
            public void modelSelected(final TemplateDocumentModel model) {
                EventQueueUtilities.ensureEventDispatcherThread();
                modelSelector.showDocumentModelSelection(model);
            }
        };
    }

    /** Create the workflow listener, this specifies how to handle the ok and cancel events of the dialog. ***/
    private static DocumentModelSelectorWorkflowListener createWorkflowListener(
                                                                                final DocumentModelSelectorModel model,
                                                                                final DocumentModelSelectorController controller,
                                                                                final DocumentModelSelectorDialog dialog
                                                                                ) {
        return new DocumentModelSelectorWorkflowListener() {
            @Override
            public void selectionFinished() {
                // OK with nothing selected leaves the dialog open, so the caller never receives
                // null from an OK.
                if (model.getSelectedDocumentModel() != null) {
                    dialog.dispose();
                }
            }

            @Override
            public void selectionCancelled() {
                // Clearing the selection before dispose makes the builder return null after a
                // cancel.
                controller.changeSelectedModel(null);
                dialog.dispose();
            }
        };
    }
}
