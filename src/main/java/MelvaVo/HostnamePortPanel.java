/*
 * A settings panel that shows the editor's port in a 30-column text field and, when changes are
 * applied, writes the field's text back to the editor.
 */
package MelvaVo;

import javax.swing.JTextField;

public class HostnamePortPanel extends ConfigPanel {

   private final IlluminateTool editor;
   private JTextField hostnameField;

   /**
    * Reads and writes the port through the editor and uses the editor's preferences.
    */
   public HostnamePortPanel(String sectionName, IlluminateTool editor) {
      super(sectionName, editor.getPreferences());
      this.editor = editor;
   }

   @Override
   public void buildContents() {
      // The field is created only here, so buildContents must run before applyChanges.
      hostnameField = new JTextField(editor.getPort(), 30);
      addLabeledComponent("Hostname Port:", hostnameField);
      addVerticalGlue();
   }

   @Override
   public void applyChanges() {
      editor.setPort(hostnameField.getText());
   }
}
