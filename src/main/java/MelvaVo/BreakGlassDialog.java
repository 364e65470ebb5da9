/*
 * Shows a modal break-glass dialog where the user must accept a confidentiality agreement before a
 * patient search panel appears, then lists the matching studies. Agreement changes toggle the
 * search panel, and search events from the provider replace or clear the single results panel held
 * in the center area. A patient id is kept only when a search returns exactly one match. Cancel
 * clears it, while the studies button closes the dialog and leaves it readable through
 * getSelectedPatientId. The search listener is registered at construction and removed on every
 * close path, which runs through closeDialog.
 */
package MelvaVo;

import DataModels.PatientModels.Patient;

import GuiUtilities.Util.EnhancedDialog;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class BreakGlassDialog extends EnhancedDialog {
    private static final String title = "Break-Glass Access";
    private static final String studiesTitle = "Access Patient Studies";

    private final JComponent contentPanel;
    private final Action cancelAction;
    private final SearchPanelProvider searchController;
    private final SearchStateListener searchListener;
    /**
     * Null unless the latest result set held exactly one patient; any removal of results resets
     * it.
     */
    private String selectedPatientId = null;
    private JPanel searchPanel;
    private StudyListPanel resultsView = null;
    /**
     * The one panel currently in the center slot, or null; removeResults relies on it to know what
     * to take out.
     */
    private JPanel shownResultsPanel = null;
    private final ConfidentialityAgreementPanel agreementPanel;
    private final JPanel centerPanel;
    private final Action studiesAction;
    private final JButton studiesButton;
    private final boolean includeUnmatched;

    public BreakGlassDialog(Frame parent, String agreementText, boolean includeUnmatched, SearchPanelProvider searchController) {
        super(parent, title, true);
        this.includeUnmatched = includeUnmatched;
        contentPanel = new JPanel(new BorderLayout(10, 10));
        this.cancelAction = createCancelAction();
        this.searchController = searchController;
        searchListener = createSearchListener();
        // The listener is added before the panel is fetched, so events raised while the dialog is
        // open reach it; closeDialog removes it again.
        this.searchController.addListener(searchListener);
        searchPanel = this.searchController.getPanel();
        // Hidden until the agreement listener reports acceptance, which also keeps ok() from
        // searching.
        searchPanel.setVisible(false);
        centerPanel = new JPanel(new BorderLayout(10, 20));
        centerPanel.add(searchPanel, BorderLayout.NORTH);
        studiesAction = createStudiesAction();
        studiesButton = new JButton(studiesAction);
        // Shown only once a search returns at least one match.
        studiesButton.setVisible(false);
        agreementPanel = new ConfidentialityAgreementPanel(agreementText, createAgreementListener());
        layoutComponents();
    }

    @Override
    public void ok() {
        // Pressing OK before the agreement is accepted does nothing, because the search panel
        // stays hidden until then.
        if (searchPanel.isVisible()) {
            searchController.search();
        }
    }

    @Override
    public void cancel() {
        // Cleared so a caller reading getSelectedPatientId after a cancel gets null, even if one
        // patient had been matched.
        selectedPatientId = null;
        closeDialog();
    }

    public String getSelectedPatientId() {
        return selectedPatientId;
    }

    private void closeDialog() {
        // Detaching first stops late search events from rebuilding panels on a disposed dialog.
        searchController.removeListener(searchListener);
        this.dispose();
    }

    private FlagListener createAgreementListener() {
        return new FlagListener() {
            @Override
            public void onStateChanged(boolean accepted) {
                setSearchPanelVisible(accepted);
            }
        };
    }

    private SearchStateListener createSearchListener() {
        return new SearchStateListener() {
            @Override
            public void onCancel() {
                // A cancelled search shows the no-patients panel in place of any earlier results.
                showAccessDenied();
            }

            @Override
            public void onSearchStarted() {
                onSearchReset();
            }

            @Override
            public void onModeChanged() {
                onSearchCleared();
            }

            @Override
            public void onItemsChanged(ImmutableList matches) {
                showSearchResults(matches);
            }
        };
    }

    private void setSearchPanelVisible(boolean visible) {
        searchPanel.setVisible(visible);
        // Withdrawing acceptance also drops any shown results, so an earlier selection can't be
        // opened without agreeing again.
        if (!visible) {
            removeResults();
        }
        validate();
        pack();
    }

    private void onSearchCleared() {
        removeResults();
    }

    private void onSearchReset() {
        removeResults();
    }

    private void showSearchResults(ImmutableList matches) {
        logSearchResults(matches);
        // The results view is rebuilt from scratch for each result set rather than updated in
        // place.
        resultsView = new StudyListPanel(matches, includeUnmatched);
        // This must run before the selection is set, because showResultsPanel calls removeResults,
        // which nulls selectedPatientId and hides the studies button.
        showResultsPanel(resultsView.getPanel());
        // For example, three matches make the studies button visible but disabled, while one match
        // enables it with that patient's id.
        selectedPatientId = matches.size() == 1 ? ((Patient) matches.get(0)).getPatientId() : null;
        studiesButton.setVisible(matches.size() > 0);
        studiesAction.setEnabled(selectedPatientId != null);
    }

    private void showAccessDenied() {
        selectedPatientId = null;
        showResultsPanel(new NoPatientsPanel());
    }

    private void showResultsPanel(JPanel resultsPanel) {
        removeResults();
        centerPanel.add(resultsPanel, BorderLayout.CENTER);
        shownResultsPanel = resultsPanel;
        validate();
        pack();
    }

    private void removeResults() {
        if (shownResultsPanel == null) {
            return;
        }
        // Once the panel is taken out, the selection and studies button go with it, so the button
        // never points at a patient that is no longer shown.
        final JPanel results = shownResultsPanel;
        if (results == null) {
            return;
        }
        selectedPatientId = null;
        studiesButton.setVisible(false);
        centerPanel.remove(results);
        shownResultsPanel = null;
        validate();
        pack();
    }

    /**
     * Builds one trace line; for two patients with ids A and B it reads "2 matching patients found
     * for the Break Glass search: A, B."
     */
    private void logSearchResults(List matches) {
        final StringBuilder result = new StringBuilder();
        if (matches.isEmpty()) {
            result.append("No matching patient found for the Break Glass search.");
        } else {
            result.append(matches.size());
            result.append(" matching patient");
            result.append(matches.size() > 1 ? "s" : "");
            result.append(" found for the Break Glass search: ");
            for (Object patient1 : matches) {
                Patient patient = (Patient) patient1;
                result.append(patient.getPatientId());
                result.append(", ");
            }
            // Each id is followed by ", ", so the last two characters are swapped for a period.
            result.replace(result.length() - 2, result.length(), ".");
        }
        DebugManager.getDefault().printTrace(result.toString());
    }

    private Action createCancelAction() {
        return new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
    }

    private void layoutComponents() {
        contentPanel.add(agreementPanel.getPanel(), BorderLayout.NORTH);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridLayout(1, 1));
        getContentPane().add(contentPanel);
        pack();
        validate();
        pack();
    }

    private JPanel createButtonPanel() {
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(studiesButton);
        buttonPanel.add(new JButton(cancelAction));
        return buttonPanel;
    }

    private Action createStudiesAction() {
        return new AbstractAction(studiesTitle) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected patient id is left in place, so the caller can read it after the
                // dialog closes.
                closeDialog();
            }
        };
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new DemoLauncher());
    }

}
