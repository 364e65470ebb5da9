/*
 * Preference pane with one checkbox for including a header: building the pane reads the stored
 * value from the preference node, and applying writes the checkbox state back.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.JCheckBox;

public class PrinterPreferencePane extends ConfigPanel {
    private JCheckBox headerCheckBox;

    public PrinterPreferencePane(PreferenceNodeInterface node) {
        super(PreferencesMessages.getMessage("PrinterPreferencePane.PreferencesPane.Title"), node);
    }

    @Override
    public void buildContents() {
        headerCheckBox = new JCheckBox(
                PreferencesMessages.getMessage("PrinterPreferencePane.IncludeHeader.Checkbox.Label"),
                AppearancePreferenceStore.isIncludeHeader(getNode()));
        addComponent(headerCheckBox);

        addVerticalGlue();
    }

    @Override
    public void applyChanges() {
        // headerCheckBox is only created in buildContents, so that must run before this.
        AppearancePreferenceStore.setIncludeHeader(getNode(), headerCheckBox.isSelected());
    }
}
