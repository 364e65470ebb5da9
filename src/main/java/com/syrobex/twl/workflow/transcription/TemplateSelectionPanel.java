/*
 * Builds a one-row panel with a "Template:" label, an autocomplete combo of the templates held in
 * a repository, and horizontal glue that takes the spare width. Picking a template first checks
 * the change indicator. If the report has unsaved changes, the user is asked whether to discard
 * them. Only on confirmation is the template passed to the TemplateSelector.
 */
package com.syrobex.twl.workflow.transcription;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.util.ui.AutoCompleteComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TemplateSelectionPanel {
    private final JPanel mTemplatePanel;
    private final TranscriptionPanel.TemplateSelector mTemplateSelector;
    private final Repository mTemplateRepository;
    private final TranscriptionChangeIndicator mTranscriptionChangeIndicator;

    public TemplateSelectionPanel(Repository templateRepository, TranscriptionChangeIndicator transcriptionChangeIndicator,
            TranscriptionPanel.TemplateSelector selector) {
        mTemplateRepository = templateRepository;
        mTranscriptionChangeIndicator = transcriptionChangeIndicator;
        mTemplateSelector = selector;

        mTemplatePanel = new JPanel(new GridBagLayout());

        // Label and combo keep their preferred size with 5-pixel insets. Only the trailing glue
        // column gets horizontal weight 1.0, so both stay pinned to the left.
        GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setInsets(5, 5, 5, 5)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0);
        int gridx = 0;
        
        mTemplatePanel.add(new JLabel("Template:"), gbb.setLocation(gridx++, 0).getConstraints());
        mTemplatePanel.add(buildComboBox(), gbb.setLocation(gridx++, 0).getConstraints());
        mTemplatePanel.add(Box.createHorizontalGlue(), gbb.setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                .setLocation(gridx++, 0).getConstraints());
    }

    public JComponent getComponent() {
        return mTemplatePanel;
    }

    /**
     * Each call builds a fresh combo filled from the repository's current content in its iteration
     * order; the constructor calls it once.
     */
    public JComponent buildComboBox() {
        AutoCompleteComboBox.ItemSelector selector = createTemplateSelectionListener();
        AutoCompleteComboBox combo = new AutoCompleteComboBox(selector);
        Set templates = getSortedFilteredContent();
        for (Iterator it = templates.iterator(); it.hasNext();) {
            final MultiMethodReportTemplate template = (MultiMethodReportTemplate) it.next();
            combo.addItem(new MultiMethodReportTemplateComboItem(template));
        }

        return combo;
    }

    /**
     * Returns the repository content unchanged.
     */
    private Set getSortedFilteredContent() {
        return mTemplateRepository.getContent();
    }

    private AutoCompleteComboBox.ItemSelector createTemplateSelectionListener() {
        return new AutoCompleteComboBox.ItemSelector() {
            public void itemSelected(Object item) {
                // The cast holds because buildComboBox adds only
                // MultiMethodReportTemplateComboItem entries.
                MultiMethodReportTemplateComboItem selected = (MultiMethodReportTemplateComboItem) item;

                if (confirmTemplateChange()) {
                    mTemplateSelector.changeSelectedTemplate(selected.getTemplate());
                }
            }
        };
    }

    /**
     * Returns true straight away when nothing has changed. Otherwise only an explicit Discard
     * choice allows the switch.
     */
    private boolean confirmTemplateChange() {
        if (!mTranscriptionChangeIndicator.hasTranscriptionChanged()) {
            return true;
        }

        String[] options = { "Discard", "Cancel" };
        int choice = JOptionPane.showOptionDialog(getComponent(),
                "Changing template now will discard your current report changes.\n" + "Do you want to discard?",
                "Discard report changes?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                null);

        // Closing the dialog yields CLOSED_OPTION, which is not an index into options, so it must
        // be handled before options[choice] is read.
        if (choice == JOptionPane.CLOSED_OPTION) {
            return false;
        }

        // Choice 0 maps to "Discard" and choice 1 to "Cancel", so only the first button returns
        // true.
        if ("Discard".equals(options[choice])) {
            return true;
        }

        return false;
    }

    // Combo box entry that shows the template name and keeps the template itself
    private static class MultiMethodReportTemplateComboItem {
        private final MultiMethodReportTemplate mTemplate;

        MultiMethodReportTemplateComboItem(MultiMethodReportTemplate template) {
            mTemplate = template;
        }

        public MultiMethodReportTemplate getTemplate() {
            return mTemplate;
        }

        /**
         * The combo displays this text, so each entry shows its template's name.
         */
        public String toString() {
            return mTemplate.getName();
        }
    }
}
