/*
 * Assembles the quick-text editing panel for an editor wrapper. buildEditorPanel registers a paste
 * listener that runs pasted fragments through QuickTextCdaCleaner. It creates one
 * QuickTextFieldEditorPanel, which is shared by the toolbar's field control and the "Edit Field"
 * box. The toolbar holds a quick-text control backed by the repository and an EditorFieldControl.
 * The layout places toolbar and text-size slider on top, the editor below them and the field
 * editor along the south edge. Exceptions during paste cleaning or quick-text insertion are logged
 * and not rethrown.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.DefaultEditorPanel;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.EditorListenerAdapter;
import com.syrobex.lib.desktoputilities.editor.EditorPanel;
import com.syrobex.lib.desktoputilities.editor.EditorPanel.ToolbarFactory;
import com.syrobex.lib.desktoputilities.editor.EditorPanelFactory;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.syrobex.lib.desktoputilities.editor.TextSizeSlider;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextControl;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextHandler;
import com.syrobex.lib.guiutilities.BoxUIDecorator;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.quicktext.QuickTextFieldEditorPanel;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.CdaFragmentException;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.QuickTextCdaCleaner;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiModalQuickTextEditorPanelFactory implements EditorPanelFactory {

    public static final String CONTACT_ADMIN = "Please contact your PACS administrator for assistance.";
    private static final int SMALL_INSET = 5;

    /**
     * Repository the toolbar's QuickTextControl gets its quick-text provider from.
     */
    private final Repository mQuickTextRepository;

    public MultiModalQuickTextEditorPanelFactory(final Repository quickTextRepository) {
        this.mQuickTextRepository = quickTextRepository;

    }

    @Override
    public EditorPanel buildEditorPanel(final EditorWrapper editorWrapper) {
        Editor editor = editorWrapper.getEditor();
        // Each call adds another paste listener, so building twice for the same wrapper cleans
        // each paste twice.
        editor.addEditorListener(createPasteEditorListener(editorWrapper));
        // This one instance goes both into the toolbar factory, where EditorFieldControl selects
        // newly inserted fields in it, and into the layout as the "Edit Field" box, so both refer
        // to the same field editor.
        final QuickTextFieldEditorPanel quickTextFieldEditorPanel = new QuickTextFieldEditorPanel(editorWrapper);
        ToolbarFactory toolbarFactory = createToolbarFactory(mQuickTextRepository, quickTextFieldEditorPanel);
        return new DefaultEditorPanel(editor, createEditorPanel(editorWrapper, mQuickTextRepository,
                quickTextFieldEditorPanel, toolbarFactory));
    }

    /**
     * BorderLayout with 5 px gaps: the editor block is added without a constraint and so takes
     * CENTER, while the boxed field editor takes SOUTH.
     */
    private static JComponent createEditorPanel(EditorWrapper editorWrapper, Repository quickTextRepository,
            final QuickTextFieldEditorPanel quickTextFieldEditorPanel, ToolbarFactory toolbarFactory) {
        JPanel quickTextEditorPanel = new JPanel(new BorderLayout(SMALL_INSET, SMALL_INSET));
        quickTextEditorPanel.add(createQuickTextEditorPanel(editorWrapper, toolbarFactory));

        BoxUIDecorator fieldEditorPanel = new BoxUIDecorator(quickTextFieldEditorPanel.getComponent(), "Edit Field",
                DEFAULT_BOX_SCHEME);
        quickTextEditorPanel.add(fieldEditorPanel, BorderLayout.SOUTH);
        return quickTextEditorPanel;
    }

    private static ToolbarFactory createToolbarFactory(final Repository quickTextRepository,
            final QuickTextFieldEditorPanel quickTextFieldEditorPanel) {
        // Each createToolbar call builds a fresh QuickTextControl and EditorFieldControl for the
        // wrapper it is given, but all of them share the same field editor panel.
        return new ToolbarFactory() {
            @Override
            public JComponent createToolbar(final EditorWrapper editorWrapper) {
                return ReportEditorUtils
                        .createConfiguredToolBar(editorWrapper, new QuickTextControl(QuickTextControl
                                .createQuickTextProvider(quickTextRepository), createQuickTextHandler(editorWrapper)),
                                new EditorFieldControl(editorWrapper, quickTextFieldEditorPanel), false).getToolbar();
            }
        };
    }

    /**
     * Quick text is inserted with the second insertContent argument true, whereas field insertion
     * in EditorFieldControl passes false.
     */
    private static QuickTextHandler createQuickTextHandler(final EditorWrapper editorWrapper) {
        return new QuickTextHandler() {
            @Override
            public void insertQuickText(QuickText quickText) {
                try {
                    editorWrapper.getEditor().insertContent(new EditorContent(quickText.getContent()), true);
                } catch (EditorException e) {
                    DebugUtilities.printException("Failed to insert quick text: " + quickText.getName(), e);
                }
            }
        };
    }

    /**
     * Grid layout: toolbar at (0,0) stretching horizontally, text-size slider at (1,0) anchored
     * east without fill, and the editor at (0,1) spanning both columns and taking all extra space.
     */
    private static JPanel createQuickTextEditorPanel(EditorWrapper editorWrapper, ToolbarFactory toolbarFactory) {
        JPanel editorPanel = new JPanel(new GridBagLayout());
        editorPanel.setOpaque(false);

        GridBagBuilder constraintsBuilder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1, 1);

        // Without a wrapper only a centered error label is shown; the toolbar factory is never
        // called and no slider or editor is added.
        if (editorWrapper == null) {
            editorPanel.add(new JLabel("Failed to load M*Modal editor. Please contact your PACS administrator for assistance."),
                    constraintsBuilder.setFill(GridBagConstraints.NONE, 1, 1).setAnchor(
                            GridBagConstraints.CENTER).getConstraints());
            return editorPanel;
        }

        editorPanel.add(toolbarFactory.createToolbar(editorWrapper), constraintsBuilder
                .setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setAnchor(GridBagConstraints.WEST)
                .getConstraints());

        editorPanel.add(new TextSizeSlider(editorWrapper.getTextSizeAction()).getComponent(), constraintsBuilder
                .setLocation(1, 0).setFill(GridBagConstraints.NONE, 1, 0).setAnchor(GridBagConstraints.EAST)
                .getConstraints());

        editorPanel.add(editorWrapper.getEditor().getComponent(), constraintsBuilder.setLocation(0, 1)
                .setFill(GridBagConstraints.BOTH, 1, 1).setSize(2, 1).getConstraints());

        return editorPanel;
    }

    /**
     * After a paste the pasted range is read back, cleaned by QuickTextCdaCleaner and written over
     * the same range. If reading or cleaning throws, replaceContent is skipped and the pasted text
     * stays as pasted.
     */
    private static EditorListener createPasteEditorListener(final EditorWrapper editorWrapper) {
        return new EditorListenerAdapter() {

            @Override
            public void onAfterPaste(TextRange range) {
                try {
                    Editor editor = editorWrapper.getEditor();
                    EditorContent content = editor.getContent(range);
                    String filteredFragment = QuickTextCdaCleaner.clean(content.getContent());
                    editor.replaceContent(range, new EditorContent(filteredFragment));
                } catch (EditorException e) {
                    DebugUtilities.printException("Exception while trying to paste a fragment", e);
                } catch (CdaFragmentException cdafe) {
                    DebugUtilities.printException("Could not remove section from fragment.", cdafe);
                }
            }
        };
    }

}
