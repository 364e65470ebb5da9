/*
 * Builds the four Swing actions of the template manager (create, edit, delete and close), each
 * forwarding to the controller, so every button or menu item built from one action shares its
 * label and enabled state. Edit and delete start disabled, while create and close start enabled.
 * Delete differs from the others: it reads the model's selection and asks for confirmation on the
 * given frame before the controller deletes anything.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TemplateManagerActions {

    private final Action mDeleteTemplateAction;
    private final Action mCreateTemplateAction;
    private final Action mCloseAction;
    private final Action mEditTemplateAction;

    public TemplateManagerActions(TemplateManagerModel model,
            TemplateManagerController controller, JFrame templateManagerFrame) {
        mCreateTemplateAction = createCreateTemplateAction(controller);
        mEditTemplateAction = createEditTemplateAction(controller);
        // Starts disabled because controller.editTemplate fails its precondition when no template
        // is selected.
        mEditTemplateAction.setEnabled(false);
        mDeleteTemplateAction = createDeleteTemplateAction(controller, model, templateManagerFrame);
        mDeleteTemplateAction.setEnabled(false);
        mCloseAction = createCloseAction(controller);
    }

    public Action getCreateTemplateAction() {
        return mCreateTemplateAction;
    }

    public Action getCloseAction() {
        return mCloseAction;
    }

    public Action getDeleteTemplateAction() {
        return mDeleteTemplateAction;
    }

    public Action getEditTemplateAction() {
        return mEditTemplateAction;
    }

    private Action createCreateTemplateAction(final TemplateManagerController controller) {
        return new AbstractAction("Create Template...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.createNewTemplate();
            }
        };
    }

    private Action createCloseAction(final TemplateManagerController controller) {
        return new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.close();
            }
        };
    }

    private static Action createDeleteTemplateAction(final TemplateManagerController controller,
            final TemplateManagerModel model, final JFrame templateManagerFrame) {
        return new AbstractAction("Delete") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selection is checked here because controller.deleteSelectedTemplate
                // dereferences the selected item without a null test; with nothing selected the
                // action does nothing.
                TemplateItem selectedTemplate = model.getSelectedTemplate();
                if (selectedTemplate == null) {
                    return;
                }

                MultiMethodReportTemplate template = selectedTemplate.getTemplate();
                int option = MultiMonitorOptionDialog.showConfirmDialog(templateManagerFrame,
                        "Are you sure you want to delete the template \"" + template.getName() + "\"?",
                        "Delete Template", JOptionPane.YES_NO_OPTION);
                // Comparing with OK_OPTION lets Yes proceed because JOptionPane gives YES_OPTION
                // and OK_OPTION the same value 0; No, closing the dialog or any other result
                // cancels and only writes a trace line.
                if (option != JOptionPane.OK_OPTION) {
                    DebugUtilities.printTrace("User decided not to delete template \"" + template.getName() + "\"");
                    return;
                }
                controller.deleteSelectedTemplate();
            }
        };
    }

    private static Action createEditTemplateAction(final TemplateManagerController controller) {
        return new AbstractAction("Edit...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.editTemplate();
            }
        };
    }
}
