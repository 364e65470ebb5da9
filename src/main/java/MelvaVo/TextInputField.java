/*
 * Adds a user-name text field to a ServerUrlEditor, filled from LoginPreferences; on save, the
 * field's text is written back.
 */
package MelvaVo;

import javax.swing.JTextField;

public class TextInputField extends ServerUrlEditor {
  private final LoginPreferences loginPreferences;

  private JTextField textField;

  public TextInputField(ProtocolRepository errorBus, LoginPreferences pref, ExternalWebViewerAction action) {
    super(errorBus, pref, action);
    this.loginPreferences = pref;
  }

  @Override
  public void addExtraControls() {
    // The field is created only here, so afterSave depends on this method running first.
    textField = new JTextField(loginPreferences.getUser(), 15);
    addLabeledComponent(LoginPreferences.USER_KEY + ":", textField);
  }

  @Override
  public void afterSave() {
    // Stores the text exactly as typed, without trimming.
    loginPreferences.setUser(textField.getText());
  }
}
