/*
 * Supplies the quick text manager with what is specific to multi-method quick texts. That means an
 * editor header with name and shortcut fields, a table with a custom shortcut column, and tasks
 * run after save and delete that keep each quick text's shortcut stored in preferences. Building a
 * header stores its shortcut field and a computed default shortcut in fields, and creating a table
 * stores the table's model. The after-save task reads all three. A header must therefore be built
 * before a save task runs, while the table refresh is simply skipped until a table exists. Each
 * new header replaces the state of the previous one.
 */
package com.syrobex.twl.quickText;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceExceptionMessage;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceTaskExceptionHandler;
import com.syrobex.lib.desktoputilities.preferences.DesktopUtilitiesPreferenceUtils;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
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
import com.syrobex.lib.desktoputilities.validation.UniqueValueValidator;
import com.syrobex.lib.desktoputilities.validation.ui.ValidatingTextField;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.lib.guiutilities.text.Acceptor;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.util.Map;
import java.util.Set;

public final class MultiMethodQuickTextManagerFactory implements QuickTextManagerFactory {

    private final PreferenceNodeInterface mPreferencesRoot;
    private final ShortcutQuickTextProvider mShortcutQuickTextProvider;
    private final Repository mRepository;
    /**
     * Set by buildQuickTextEditorHeader and read by the after-save task. It stays null until a
     * header has been built.
     */
    private ValidatingTextField mShortcutEditorComponent;
    /**
     * Default shortcut computed for the quick text of the most recently built header. The
     * after-save task passes it along when storing the shortcut.
     */
    private String mDefaultShortCut;
    /**
     * Model of the most recently created table. While it is null, the after-save task skips the
     * table refresh.
     */
    private QuickTextTableModel mQuickTextTableModel;

    public MultiMethodQuickTextManagerFactory(PreferenceNodeInterface preferencesRoot,
            ShortcutQuickTextProvider shortcutQuickTextProvider, Repository repository) {
        mPreferencesRoot = preferencesRoot;
        mShortcutQuickTextProvider = shortcutQuickTextProvider;
        mRepository = repository;
    }

    @Override
    public QuickTextEditorHeader buildQuickTextEditorHeader(QuickText quickText, HeaderListener listener) {
        // Bridges the untyped interface method to the typed overload. A quick text of any other
        // type fails here with ClassCastException.
        return this.buildQuickTextEditorHeader((MultiMethodQuickText) quickText, listener);
    }

    public QuickTextEditorHeader buildQuickTextEditorHeader(MultiMethodQuickText quickText, HeaderListener listener) {
        // The name field and the shortcut field report value changes through listeners built from
        // the same header listener.
        ValidatingTextField nameEditorComponent = DefaultQuickTextEditorHeader.createQuickTextNameField(mRepository, quickText);
        nameEditorComponent.setListener(DefaultQuickTextEditorHeader.createHeaderFieldValueChangedListener(listener));
        // The repository's current content is the set of existing quick texts whose stored
        // shortcuts the new field must not duplicate.
        mShortcutEditorComponent = buildQuickTextShortcutComponent(mPreferencesRoot, quickText, listener,
                mRepository.getContent());
        return new DefaultQuickTextEditorHeader(nameEditorComponent, mShortcutEditorComponent);
    }

    @Override
    public void initializeEditor(Editor editor, QuickText quickText) throws EditorException {
        this.initializeEditor(editor, (MultiMethodQuickText) quickText);
    }

    public void initializeEditor(Editor editor, MultiMethodQuickText quickText) throws EditorException {
        // The editor starts with the quick text's stored content only; nothing from the header
        // fields is copied in.
        editor.setContent(new EditorContent(quickText.getContent()));
    }

    @Override
    public QuickTextTable createQuickTextTable(Set content) {
        QuickTextTable table = DefaultQuickTextEditorHeader.createQuickTextTable(mPreferencesRoot, content,
                createQuickTextTableStructure());
        // Kept so a later save can make the table re-read shortcut values. The cast expects the
        // shared helper to build a QuickTextTableModel.
        mQuickTextTableModel = (QuickTextTableModel) table.getModel();
        return table;
    }

    private QuickTextTableStructure createQuickTextTableStructure() {
        // The structure lists scope, name and shortcut. Only the shortcut column is built in
        // createAdditionalColumns, where it gets the custom extractor.
        QuickTextTableStructure structure = new QuickTextTableStructure(Lists.newArrayList(
                QuickTextColumn.SCOPE,
                QuickTextColumn.NAME,
                QuickTextColumn.SHORTCUT
            )) {
            @Override
            public void createAdditionalColumns() {
                // Cells show the provider's shortcut with " (+F3)" appended. The column is visible
                // by default, sorts ascending first and has a default width of 150.
                ComparableExtractor shortcutExtractor = new QuickTextShortCutExtractor(mShortcutQuickTextProvider);
                IdentityExtractorFactory quickTextToShortCutFactory = new IdentityExtractorFactory(shortcutExtractor);
                createColumn(
                        QuickTextColumn.SHORTCUT,
                        "Shortcut", String.class,
                        quickTextToShortCutFactory, null, null, null,
                        new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.FIRST_ASCENDING, 150),
                        "Typing the shortcut followed by F3 inserts the quick text at the current location in the report."
                );
            }
        };
        return structure;
    }

    @Override
    public SimpleNamedTask getAfterSaveAction() {
        return new SimpleNamedTask<MultiMethodQuickText>("save", "quick text") {
            @Override
            public void executeInternal(MultiMethodQuickText quickText) throws Exception {
                // Stores whatever the shortcut field currently holds, with the default shortcut
                // passed along. The field read is the one from the most recently built header.
                DesktopUtilitiesPreferenceUtils.setQuickTextShortCutCharacterSequence(mPreferencesRoot,
                        mShortcutEditorComponent.getCurrentValue(), quickText, mDefaultShortCut);

                if (mQuickTextTableModel != null) {
                    // Swing table models must be changed on the event dispatch thread, so the
                    // refresh is handed to the event queue helper instead of being run on the
                    // task's own thread.
                    EventQueueUtilities.invokeNowOrLater(new Runnable() {
                        @Override
                        public void run() {
                            mQuickTextTableModel.fireTableDataChanged();
                        }
                    });
                }
            }
        };
    }

    @Override
    public SimpleNamedTask getAfterDeleteAction() {
        // Only removes the shortcut stored in preferences for the deleted quick text.
        return new SimpleNamedTask<MultiMethodQuickText>("delete", "shortcut") {
            @Override
            public void executeInternal(MultiMethodQuickText quickText) throws Exception {
                DesktopUtilitiesPreferenceUtils.removeQuickTextShortCutCharacterSequence(mPreferencesRoot, quickText);
            }
        };
    }

    @Override
    public TaskExceptionHandler createTaskExceptionHandler(Component componentForErrorDialog) {        
        // Errors use the default persistence messages under the title "Quick Text Error", shown
        // relative to the given component.
        return new PersistenceTaskExceptionHandler(PersistenceExceptionMessage.DEFAULT_MESSAGES, "Quick Text Error",
                componentForErrorDialog);
    }

    private ValidatingTextField buildQuickTextShortcutComponent(PreferenceNodeInterface shortcutQuickTextPreferenceNode,
                                                                MultiMethodQuickText quickText,
                                                                HeaderListener listener, Set existingQuickTexts) {
        
        // Maps existing quick texts to their stored shortcuts. The map is used both to find this
        // text's own shortcut and as the set of shortcuts already taken.
        Map quickTextShortcuts = DesktopUtilitiesPreferenceUtils.getQuickTextShortcutCharacterSequences(shortcutQuickTextPreferenceNode,
                existingQuickTexts);
        //Save the default shortcut for the new flavor of quick text in case the user doesn't change the shortcut
        String quickTextShortcutCharacterSequence = DesktopUtilitiesPreferenceUtils.getQuickTextShortcutCharacterSequence(quickTextShortcuts,
                quickText);
        // Generated from the quick text and the default shortcuts of all existing quick texts. It
        // is computed even when a stored shortcut exists, because the after-save task always needs
        // it.
        mDefaultShortCut = QuickTextUtilities.generateDefaultShortCut(quickText,
                QuickTextUtilities.generateDefaultShortCuts(existingQuickTexts).values());
        // With no stored shortcut, for example for a quick text that has never been saved, the
        // field starts with the default.
        if (quickTextShortcutCharacterSequence == null) {
            quickTextShortcutCharacterSequence = mDefaultShortCut;
        }
        // The field accepts only letters and digits. The validator receives the starting value and
        // every stored shortcut, and that set includes this text's own shortcut when it has one.
        ValidatingTextField shortcutEditorComponent
            = new ValidatingTextField(quickTextShortcutCharacterSequence, "shortcut", Acceptor.ALPHA_NUMERIC,
                    new UniqueValueValidator(quickTextShortcutCharacterSequence, Sets.newHashSet(quickTextShortcuts.values()), "shortcut", "quick text"));

        shortcutEditorComponent.setListener(DefaultQuickTextEditorHeader.createHeaderFieldValueChangedListener(listener));

        return shortcutEditorComponent;
    }
}
