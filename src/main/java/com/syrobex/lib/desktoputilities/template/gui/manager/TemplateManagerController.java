/*
 * Turns user actions into model changes and background work: selection and close go straight to
 * the model, create and edit open the template editor with the matching persistence task, and
 * delete runs through the task executor. Beyond the collaborators given at construction it keeps
 * no state of its own. Whether an editor is open and which template is selected are read from the
 * model on each call.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.template.gui.TemplateEditorBuilder;
import com.syrobex.lib.desktoputilities.util.task.NamedTaskExecutor;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Frame;
import java.util.concurrent.Callable;

public class TemplateManagerController {

    private final TemplateManagerModel mModel;
    private final SimpleNamedTask mDeleteSelectedTemplateTask;
    private final SimpleNamedTask mCreateTemplateTask;
    private final Callable mRetrieveDocumentModels;
    private final PreferenceNodeInterface mLocalPreferences;
    private final NamedTaskExecutor mTaskExecutor;
    private final SimpleNamedTask mUpdateTemplateTask;
    private final Repository mTemplateRepository;
    private final Frame mParent;
    private final DictionaryProvider mDictionaryProvider;

    public TemplateManagerController(TemplateManagerModel model, NamedTaskExecutor taskExecutor,
            SimpleNamedTask createTemplateTask, SimpleNamedTask updateTemplateTask,
            SimpleNamedTask deleteSelectedTemplateTask, PreferenceNodeInterface localPreferences,
            Callable retrieveDocumentModels, Repository templateRepository, Frame parent,
            DictionaryProvider dictionaryProvider) {
        mModel = model;
        mTaskExecutor = taskExecutor;
        mLocalPreferences = localPreferences;
        mRetrieveDocumentModels = retrieveDocumentModels;
        mCreateTemplateTask = createTemplateTask;
        mUpdateTemplateTask = updateTemplateTask;
        mDeleteSelectedTemplateTask = deleteSelectedTemplateTask;
        mTemplateRepository = templateRepository;
        mParent = parent;
        mDictionaryProvider = dictionaryProvider;
    }

    public void editTemplate() {
        // checkArgument throws IllegalArgumentException when an editor is already open, so at most
        // one editor is started through this controller.
        Preconditions.checkArgument(!mModel.isEditorOpened(), "Editor is already opened.");
        // checkNotNull throws NullPointerException with this message when nothing is selected,
        // before getTemplate is reached.
        Preconditions.checkNotNull(mModel.getSelectedTemplate(), "No template is selected.");
        // The editor receives the selected template together with the update task and the
        // repository; this method does not run the update itself.
        TemplateEditorBuilder.showTemplateEditorForUpdate(mModel.getSelectedTemplate().getTemplate(),
                mUpdateTemplateTask, mLocalPreferences, mTemplateRepository, mParent, mDictionaryProvider);

    }

    public void selectTemplate(TemplateItem selectedTemplateItem) {
        mModel.setSelectedTemplate(selectedTemplateItem);
    }

    public void close() {
        mModel.fireManagerClosed();
    }

    public void deleteSelectedTemplate() {
        // Hands the delete task and the selected template to the executor, with status text built
        // from the task's action name, e.g. "delete" gives "Contacting service to delete
        // template...". A null selection throws here, which the Delete action avoids by checking
        // first.
        mTaskExecutor.executeTask(mDeleteSelectedTemplateTask, mModel.getSelectedTemplate().getTemplate(),
                "Contacting service to " + mDeleteSelectedTemplateTask.getActionName() + " template...");

        // The selection is cleared as soon as executeTask returns, without any check of the task's
        // outcome, which empties the preview and the table selection.
        mModel.clearSelection();
    }

    public void createNewTemplate() {
        // Same one-editor rule as editTemplate; the editor receives the document-model Callable
        // itself, and nothing calls it here.
        Preconditions.checkArgument(!mModel.isEditorOpened(), "Editor is already opened.");

        TemplateEditorBuilder.showTemplateEditorForCreate(mRetrieveDocumentModels
                , mCreateTemplateTask, mLocalPreferences, mTemplateRepository, mParent, mDictionaryProvider);
    }

}
