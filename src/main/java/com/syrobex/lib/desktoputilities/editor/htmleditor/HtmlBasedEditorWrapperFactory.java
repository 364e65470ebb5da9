/*
 * Creates editor wrappers for the HTML-based editor from configuration objects fixed in the
 * constructor. Each createEditorWrapper call builds a fresh HtmlBasedEditor from those objects and
 * pairs it with a new HtmlBasedEditorActions bound to that same editor and command list. Editors
 * made by one factory therefore share the quick-text and dictionary providers, preferences,
 * converter and command list, but never an editor instance.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.List;

public class HtmlBasedEditorWrapperFactory implements EditorWrapperFactory
{
    private final ShortcutQuickTextProvider mQuickTextProvider;
    private final DictionaryProvider mDictionaryProvider;
    private final PreferenceNodeInterface mPreferences;
    private final ReportRisConverter mReportRisConverter;
    /**
     * The same list reference is handed to the editor and to its actions for every wrapper this
     * factory makes.
     */
    private final List mEnabledCommands;
    private final String mEditorName;
    private final String mEditorHtmlFile;

    private static final String MAIN_HTML_PAGE = "resources/EditorMain.html";

    public HtmlBasedEditorWrapperFactory(ShortcutQuickTextProvider quickTextProvider, DictionaryProvider
            dictionaryProvider, PreferenceNodeInterface preferences, ReportRisConverter
            reportRisConverter, List enabledCommands, String editorName, String editorHtmlFile)
    {
        mDictionaryProvider = dictionaryProvider;
        mQuickTextProvider = quickTextProvider;
        mPreferences = preferences;
        mReportRisConverter = reportRisConverter;
        mEnabledCommands = enabledCommands;
        mEditorName = editorName;
        mEditorHtmlFile = editorHtmlFile;
    }

    @Override
    public EditorWrapper createEditorWrapper()
    {
        // Nothing is cached, so two calls yield two independent editors, each with its own actions
        // object.
        HtmlBasedEditor htmlBasedEditor = new HtmlBasedEditor(mQuickTextProvider, mDictionaryProvider, mPreferences, mReportRisConverter,
                mEnabledCommands, mEditorName, mEditorHtmlFile);
        return DefaultEditorWrapper.createEditorWrapper(htmlBasedEditor,
                new HtmlBasedEditorActions(htmlBasedEditor, mEnabledCommands));
    }

}
