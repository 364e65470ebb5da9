/*
 * Wires the template manager together on the event dispatch thread: a frame, a glass-pane task
 * executor, the table model, the model, the controller, the actions and the view. Listeners
 * registered at the end let model events drive the frame and the TemplateManager panel. The model
 * is the hub: the controller changes it, and those listeners push the changes back into the window
 * and the view. Create, update and delete each become a named task that checks whether the
 * persister can persist and then calls addItem, updateItem or deleteItem on it.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceExceptionMessage;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceTaskExceptionHandler;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.MultiTemplateTableModel;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.TemplateCategoryStrategy;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.TemplateListTableStructure;
import com.syrobex.lib.desktoputilities.util.task.GlassPaneExecutor;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.util.concurrent.Callable;

import javax.naming.ServiceUnavailableException;

public class TemplateManagerBuilder {

    /**
     * Name of the child preference node under which the frame, table and controller keep their
     * settings, apart from the caller's other preferences.
     */
    private static final String TEMPLATE_MANAGER_PREFERENCE_NODE_NAME = "TemplateManager";

    public TemplateManagerBuilder() {
    }

    /**
     * Entry point with no parent component: each call builds a new manager frame and shows it
     * immediately.
     */
    public static TemplateManagerFrame showTemplateManager(CachingPersister templatePersister,
            PreferenceNodeInterface localPreferences, Callable retrieveDocumentModels,
            TemplateCategoryStrategy defaultTemplateListModelStrategy, SessionIdTracker sessionIdTracker,
            DictionaryProvider dictionaryProvider) {
        EventQueueUtilities.ensureEventDispatcherThread();
        DebugUtilities.printTrace("Showing template manager");
        TemplateManagerFrame templateManager = getTemplateManager(null, templatePersister, localPreferences,
                retrieveDocumentModels, defaultTemplateListModelStrategy, sessionIdTracker, dictionaryProvider);
        templateManager.show();
        return templateManager;
    }

    public static TemplateManagerFrame getTemplateManager(Component parent, CachingPersister templatePersister,
            PreferenceNodeInterface localPreferences, Callable retrieveDocumentModels,
            TemplateCategoryStrategy defaultTemplateListModelStrategy, SessionIdTracker sessionIdTracker,
            DictionaryProvider dictionaryProvider) {
        // Everything built below is a Swing object, so construction is guarded to the event
        // dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();

        PreferenceNodeInterface managerPreferenceNode = localPreferences
                .preferenceNodeInterface(TEMPLATE_MANAGER_PREFERENCE_NODE_NAME);

        // The frame is created first because the executor's glass pane, the exception handler's
        // dialogs, the controller's editor parent and the delete confirmation all use its JFrame.
        TemplateManagerFrame templateManagerWindow = new TemplateManagerFrame(parent,
                managerPreferenceNode, sessionIdTracker);
        GlassPaneExecutor taskExecutor = GlassPaneExecutor.build(templateManagerWindow.getComponent(),
                new PersistenceTaskExceptionHandler(PersistenceExceptionMessage.DEFAULT_MESSAGES,
                        "Template Error", templateManagerWindow.getComponent()), false);
        TemplateListTableStructure tableStructure = new TemplateListTableStructure();
        MultiTemplateTableModel multiTemplateTableModel = new MultiTemplateTableModel(tableStructure,
                defaultTemplateListModelStrategy);
        // The model receives the persister and the table model; TemplateManager later takes the
        // table model back from it, so the view and the model share one instance.
        TemplateManagerModel model = new TemplateManagerModel(templatePersister, multiTemplateTableModel);
        // The same persister goes in twice: wrapped inside the three tasks and as the repository
        // for the editor. The tasks follow the controller's parameter order: create, update,
        // delete.
        TemplateManagerController controller = new TemplateManagerController(
                model, taskExecutor, createCreateTemplateTask(templatePersister),
                createUpdateTemplatetask(templatePersister), createDeleteSelectedTemplateTask(templatePersister),
                managerPreferenceNode, retrieveDocumentModels, templatePersister, templateManagerWindow.getComponent(),
                dictionaryProvider
                );
        TemplateManagerActions actions = new TemplateManagerActions(model, controller,
                templateManagerWindow.getComponent());
        TemplateManager templateManagerComponent = new TemplateManager(model, controller,
                actions, managerPreferenceNode);

        // Listeners are added after the view exists because they call into
        // templateManagerComponent; managerClosed disposes the frame, and the editor events toggle
        // the Create action.
        model.addWorkflowListener(createWorkflowListener(templateManagerWindow, templateManagerComponent));
        model.addSelectionListener(createSelectionListener(templateManagerComponent));

        // The view's panel becomes the frame's content pane before the window is positioned and
        // returned.
        templateManagerWindow.getComponent().setContentPane(templateManagerComponent.getComponent());

        GuiUtilities.centerWindow(templateManagerWindow.getComponent());
        return templateManagerWindow;
    }

    private static TemplateManagerModel.TemplateManagerWorkflowListener createWorkflowListener(
            final TemplateManagerFrame templateManagerWindow, final TemplateManager templateManagerComponent) {
        return new TemplateManagerModel.TemplateManagerWorkflowListener() {

            @Override
            public void managerClosed() {
                templateManagerWindow.close();
            }

            @Override
            public void editorOpened() {
                templateManagerComponent.setEditorOpened(true);
            }

            @Override
            public void editorClosed() {
                templateManagerComponent.setEditorOpened(false);
            }
        };
    }

    private static TemplateManagerModel.TemplateManagerSelectionListener createSelectionListener(
            final TemplateManager templateManager) {
        return new TemplateManagerModel.TemplateManagerSelectionListener() {
            @Override
            public void templateSelected(TemplateItem item) {
                // The view is only updated on the event dispatch thread, whoever triggered the
                // model's selection change, including the controller clearing the selection after
                // a delete.
                EventQueueUtilities.ensureEventDispatcherThread();
                templateManager.showTemplateSelection(item);
            }

            @Override
            public void selectionCleared() {
                EventQueueUtilities.ensureEventDispatcherThread();
                templateManager.clearSelection();
            }
        };
    }

    /**
     * The constructor arguments are the action and object names; the controller reads the action
     * name "delete" to build its status text "Contacting service to delete template...".
     */
    private static SimpleNamedTask createDeleteSelectedTemplateTask(final CachingPersister templatePersister) {
        return new SimpleNamedTask<MultiMethodReportTemplate>("delete", "template") {
            @Override
            public void executeInternal(MultiMethodReportTemplate mmrTemplate) throws Exception {
                // When the persister cannot persist, the task throws ServiceUnavailableException
                // instead of touching the server; for deletion, the
                // PersistenceTaskExceptionHandler given to the executor above, titled "Template
                // Error", receives it.
                if (!templatePersister.canPersist()) {
                    throw new ServiceUnavailableException("Server does not support Template deletion/management. ");
                }

                DebugUtilities.printTrace("Deleting report template on server : [" + mmrTemplate.getName() + "]");
                templatePersister.deleteItem(mmrTemplate);
            }
        };
    }

    private static SimpleNamedTask createCreateTemplateTask(final CachingPersister templatePersister) {
        return new SimpleNamedTask<MultiMethodReportTemplate>("create", "template") {
            @Override
            public void executeInternal(MultiMethodReportTemplate mmrTemplate) throws Exception {
                // Same capability check as for deletion, before addItem sends the new template.
                if (!templatePersister.canPersist()) {
                    throw new ServiceUnavailableException("Server does not support Template creation/management. ");
                }

                DebugUtilities.printTrace("Creating report template on server : [" + mmrTemplate.getName() + "]");
                templatePersister.addItem(mmrTemplate);
            }
        };
    }

    private static SimpleNamedTask createUpdateTemplatetask(final CachingPersister templatePersister) {
        return new SimpleNamedTask<MultiMethodReportTemplate>("update", "template") {
            @Override
            public void executeInternal(MultiMethodReportTemplate mmrTemplate) throws Exception {
                // Same capability check again, before updateItem sends the changed template.
                if (!templatePersister.canPersist()) {
                    throw new ServiceUnavailableException("Server does not support Template update/management. ");
                }
                DebugUtilities.printTrace("Updating report template on server : [" + mmrTemplate.getName() + "]");
                templatePersister.updateItem(mmrTemplate);
            }
        };
    }
}
