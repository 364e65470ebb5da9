/*
 * Supplies one preferences page, titled SecurView and backed by the export settings' preference
 * node, with two text fields for the output file path and file name. Each field is filled from the
 * settings when getMenuItems builds it. Its save method writes the current text back through the
 * matching setter.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.awt.Component;

import javax.swing.JTextField;

public class SecurViewOutputPreferences extends HelpView {
    private ExportOutputSettings settings;

    public SecurViewOutputPreferences(Viewer viewer, ExportOutputSettings settings) {
        super(viewer.getContext());
        this.settings = settings;
    }

    @Override
    public ImmutableList getMenuItems() {
        PreferenceNodeManager preferenceNodeManager = this.settings.getPreferenceNode();
        PreferenceActionList preferenceActionList = new PreferenceActionList("SecurView", preferenceNodeManager);
        PreferenceField preferenceField = new PreferenceField() {
            // Field width is 30 columns. The initial text is read from the settings on every
            // getMenuItems call, since each call builds new fields.
            private JTextField field = new JTextField(SecurViewOutputPreferences.this.settings.getOutputFilePath(), 30);

            @Override
            public void save() {
                SecurViewOutputPreferences.this.settings.setOutputFilePath(this.field.getText());
            }

            @Override
            public String getTitle() {
                return "Output file path:";
            }

            @Override
            public Component getComponent() {
                return this.field;
            }
        };
        preferenceActionList.addField(preferenceField);
        PreferenceField preferenceField2 = new PreferenceField() {
            private JTextField field = new JTextField(SecurViewOutputPreferences.this.settings.getOutputFileName(), 30);

            @Override
            public void save() {
                // The field text is passed to the setter as typed, with no trimming or empty check
                // here.
                SecurViewOutputPreferences.this.settings.setOutputFileName(this.field.getText());
            }

            @Override
            public String getTitle() {
                return "Output file name:";
            }

            @Override
            public Component getComponent() {
                return this.field;
            }
        };
        preferenceActionList.addField(preferenceField2);
        // A single-element list: both fields live on the one action list.
        return ImmutableList.of(preferenceActionList);
    }
}
