/*
 * Supplies the quick text manager with the parts that are specific to these quick texts: a header
 * holding only a name field, an editor loaded with the stored content, a two-column table, and
 * tasks that run after a save or delete. createQuickTextTable keeps the table's model. The
 * after-save task later refreshes that model, so a refresh only happens once a table has been
 * created. Errors from the tasks are reported through a persistence error handler that shows a
 * dialog.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui.quicktext;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceExceptionMessage;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceTaskExceptionHandler;
import com.syrobex.lib.desktoputilities.quicktext.gui.DefaultQuickTextEditorHeader;
import com.syrobex.lib.desktoputilities.quicktext.gui.QuickTextEditorHeader;
import com.syrobex.lib.desktoputilities.quicktext.gui.QuickTextEditorHeader.HeaderListener;
import com.syrobex.lib.desktoputilities.quicktext.gui.QuickTextManagerFactory;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextColumn;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTable;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTableModel;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTableStructure;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;
import com.syrobex.lib.desktoputilities.validation.ui.ValidatingTextField;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.util.Set;

/**
 * Quick text manager parts for the speech vendor's quick texts: they are inserted by their name
 * (spoken or chosen), so the header edits the name only, and the content is a CDA fragment.
 */
public final class MultiModalQuickTextManagerFactory implements QuickTextManagerFactory {

    /**
     * Passed to the table factory together with the table's content.
     */
    private final PreferenceNodeInterface mPreferencesRoot;
    /**
     * Persister that the name field is built with.
     */
    private final CachingPersister mQuickTextProvider;
    /**
     * Null until createQuickTextTable runs. A later table replaces it, so only the newest table is
     * refreshed after a save.
     */
    private QuickTextTableModel mQuickTextTableModel;

    public MultiModalQuickTextManagerFactory(PreferenceNodeInterface preferencesRoot, CachingPersister quickTextProvider) {
        mPreferencesRoot = preferencesRoot;
        mQuickTextProvider = quickTextProvider;
    }

    @Override
    public QuickTextEditorHeader buildQuickTextEditorHeader(QuickText quickText, HeaderListener listener) {
        // The name field is the header's only editable part; it gets the persister and the quick
        // text being edited.
        ValidatingTextField nameEditorComponent = DefaultQuickTextEditorHeader.createQuickTextNameField(mQuickTextProvider,
                quickText);
        // Changes in the field's value are passed on to the manager's header listener.
        nameEditorComponent.setListener(DefaultQuickTextEditorHeader.createHeaderFieldValueChangedListener(listener));
        return new DefaultQuickTextEditorHeader(nameEditorComponent);
    }

    @Override
    public void initializeEditor(Editor editor, QuickText quickText) throws EditorException {
        // The stored content goes into the editor as it is, without conversion.
        editor.setContent(new EditorContent(quickText.getContent()));
    }

    @Override
    public QuickTextTable createQuickTextTable(Set content) {
        // Only the scope and name columns are shown, and the empty override adds no further
        // columns.
        QuickTextTable table = DefaultQuickTextEditorHeader.createQuickTextTable(mPreferencesRoot, content,
                new QuickTextTableStructure(Lists.newArrayList(QuickTextColumn.SCOPE, QuickTextColumn.NAME)) {
                    @Override
                    public void createAdditionalColumns() {
                    }
                });
        // The cast expects the table's model to be a QuickTextTableModel; keeping it lets the
        // after-save task refresh the rows.
        mQuickTextTableModel = (QuickTextTableModel) table.getModel();
        return table;
    }

    @Override
    public SimpleNamedTask getAfterSaveAction() {
        return new SimpleNamedTask<QuickText>("save", "quick text") {
            @Override
            public void executeInternal(QuickText quickText) throws Exception {
                // When this is null no table has been made yet, so there is nothing to refresh.
                if (mQuickTextTableModel != null) {
                    EventQueueUtilities.invokeNowOrLater(new Runnable() {
                        @Override
                        public void run() {
                            // Swing models belong on the event dispatch thread, hence the
                            // event-queue helper. Firing data-changed makes the table re-read
                            // every row, so a new or renamed quick text shows.
                            mQuickTextTableModel.fireTableDataChanged();
                        }
                    });
                }
            }
        };
    }

    /**
     * The persister deletes the quick text; nothing else is kept for it.
     */
    @Override
    public SimpleNamedTask getAfterDeleteAction() {
        return new SimpleNamedTask<QuickText>("delete", "quick text") {
            @Override
            public void executeInternal(QuickText quickText) throws Exception {
            }
        };
    }

    @Override
    public TaskExceptionHandler createTaskExceptionHandler(Component componentForErrorDialog) {
        // Task errors become dialog messages built from the default persistence messages and are
        // shown over the given component.
        return new PersistenceTaskExceptionHandler(PersistenceExceptionMessage.DEFAULT_MESSAGES, "Quick Text Error",
                componentForErrorDialog);
    }
}
