/*
 * Preference pane for choosing the application language. buildContents lays out a label, a combo
 * box and a warning label in one row, fills the combo from the supported languages with the stored
 * setting selected, and only then attaches the listener, so the initial fill shows no warning.
 * Picking a real language shows a restart warning. applyChanges stores the chosen language's enum
 * name in the preference node and as the launcher's last language, and does nothing while the
 * placeholder entry is selected.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import Viewer.Preferences.LanguageType;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LanguageSettingPane extends ConfigPanel {
    private static final ImageIcon warningIcon = IconLoader.getIcon("warning.png");

    private static final String paneTitle = PreferencesMessages.getMessage("ApplicationLanguageSettingPane.Language.PreferencePane.Title");
    private static final String languageLabelText = PreferencesMessages.getMessage("ApplicationLanguageSettingPane.ApplicationLanguage.Label");
    private static final String restartMessage = PreferencesMessages.getMessage("ApplicationLanguageSettingPane.MustRestartIV.Message");

    private static final String selectLabelText = PreferencesMessages.getMessage("ApplicationLanguageSettingPane.Select.Label");

    private JComboBox languageCombo;
    private final JLabel iconLabel = new JLabel();

    public LanguageSettingPane(PreferenceNodeInterface node) {
        super(paneTitle, node);
    }

    @Override
    public void buildContents() {
        final JPanel panel = new JPanel(new GridBagLayout());
        final GridBagBuilder builder = new GridBagBuilder().setInsets(2, 2, 2, 2);

        this.languageCombo = new JComboBox();
        panel.add(new JLabel(languageLabelText), builder
                .setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0, 0)
                .getConstraints());

        panel.add(this.languageCombo, builder
                .setLocation(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 1)
                .getConstraints());
        panel.add(this.iconLabel, builder
                .setLocation(2, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 1)
                .getConstraints());

        this.addComponent(panel);
        populateLanguages();
        languageCombo.addItemListener(languageListener);
    }

    @Override
    public void applyChanges() {
        String selectedItem = (String) this.languageCombo.getSelectedItem();

        // The placeholder means no choice was made, so nothing is written and the stored value
        // stays as it was.
        if (selectedItem.equals(selectLabelText))
            return;

        // The combo shows UI strings, so the enum is found from the display text and then stored
        // by its name.
        LanguageType selectedLanguage = LanguageType.lookupByUiString(selectedItem);
        final String language = selectedLanguage.name();
        AppearancePreferenceStore.setApplicationLanguage(getNode(), language);

        ApplicationHub.getInstance().getLauncherPreferences()
                .setLastLanguage(language);
    }

    private void populateLanguages() {
        LanguageType applicationLanguage = LanguageType.lookup(AppearancePreferenceStore.getApplicationLanguage(getNode()));

        // A DEFAULT setting selects the placeholder instead of a language name.
        String targetLang = applicationLanguage == LanguageType.DEFAULT ? selectLabelText : applicationLanguage.getUiString();

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Identity comparison works because targetLang holds the same constant only when it was
        // set from selectLabelText above; the placeholder is listed first and only when no
        // language has been chosen.
        if (targetLang == selectLabelText) {
            model.addElement(selectLabelText);
        }

        for (final String lang : LanguageType.getSupportedLanguages()) {
            model.addElement(lang);
        }

        this.languageCombo.setModel(model);
        model.setSelectedItem(targetLang);
    }

    /**
     * Clearing both the text and the icon for the placeholder hides the warning again if the user
     * goes back to it.
     */
    private final ItemListener languageListener = new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
            String nowSelected = (String) languageCombo.getSelectedItem();
            if (selectLabelText.equals(nowSelected)) {
                iconLabel.setText("");
                iconLabel.setIcon(null);
            } else {
                iconLabel.setText(restartMessage);
                iconLabel.setIcon(warningIcon);
            }
        }
    };

}
