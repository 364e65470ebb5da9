/*
 * Server settings editor extended with user, domain and study mode fields, which it reads from and
 * saves to the login preferences. addExtraControls creates the fields and afterSave reads them, so
 * afterSave must not run before addExtraControls.
 */
package MelvaVo;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class StudyModePanel extends ServerUrlEditor {
   private final LoginPreferences loginPreferences;
   private JTextField nameField;
   private JTextField valueField;
   private JComboBox studyModeCombo;

   public StudyModePanel(ProtocolRepository repository, LoginPreferences settings, ExternalWebViewerAction extension) {
      super(repository, settings, extension);
      this.loginPreferences = settings;
   }

   @Override
   public void addExtraControls() {
      this.nameField = new JTextField(this.loginPreferences.getUser(), 15);
      this.addLabeledComponent(LoginPreferences.USER_KEY + ":", this.nameField);
      this.valueField = new JTextField(this.loginPreferences.getDomain(), 15);
      this.addLabeledComponent(LoginPreferences.DOMAIN_KEY + ":", this.valueField);
      this.studyModeCombo = new JComboBox(StudyMode.values());
      // Selects the mode whose toString matches the stored text. If none matches, the combo keeps
      // Swing's default selection, which is the first mode.
      for (StudyMode mode : StudyMode.values()) {
         if (mode.toString().equals(this.loginPreferences.getStudyMode())) {
            this.studyModeCombo.setSelectedItem(mode);
         }
      }
      this.addLabeledComponent("Study Mode:", this.studyModeCombo);
   }

   @Override
   public void afterSave() {
      this.loginPreferences.setUser(this.nameField.getText());
      this.loginPreferences.setDomain(this.valueField.getText());
      // Stores the selected mode as its toString() text, which addExtraControls matches back
      // against each mode's toString().
      this.loginPreferences.setStudyMode(this.studyModeCombo.getSelectedItem().toString());
   }

}
