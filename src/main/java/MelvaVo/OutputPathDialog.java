/*
 * A config panel with one text field that edits the output file path of an XmlExportSettings
 * object; the field starts with the path read when the contents are built.
 */
package MelvaVo;

import javax.swing.JTextField;

public class OutputPathDialog extends ConfigPanel {

    public OutputPathDialog(final XmlExportSettings parent) {
        super("Ars Metro Epic", parent.getContext().getPreferenceRoot());
        this.parent = parent;
    }

    @Override public void buildContents() {
        outputPathField = new JTextField(parent.getOutputFilePath(), 30);
        addLabeledComponent("Output file path:", outputPathField);
        addVerticalGlue();
    }

    @Override public void applyChanges() {
        // Copies the field's text back to the settings exactly as typed.
        parent.setOutputFilePath(outputPathField.getText());
    }

    private JTextField outputPathField;
    private final XmlExportSettings parent;
}
