/*
 * Titled panel for editing a layout protocol's name, with the model's modality code in its title.
 * onActivate builds the label and the text field, onDeactivate copies the controller's title into
 * the field, and onRefresh pushes the field text back as the name.
 */
package MelvaVo;

import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.ConstrainedTextField;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class LayoutProtocolPanel extends TitledPanel {
  private static final int TEXT_FIELD_WIDTH = 80;
  /**
   * Null until onActivate runs, so the other methods and getProtocolName need it to run first.
   */
  private JTextField nameField;

  public LayoutProtocolPanel(final ProtocolController controller, final LayoutProtocol model) {
    super("Layout Protocol (Modality " + model.getKind().getCode() + ")", controller, model);
  }

  @Override
  public void onActivate() {
    this.setLayout(new ParagraphLayout());
    final JLabel nameLabel = new JLabel("Name");
    this.nameField = new ConstrainedTextField(20, "\\|", 80);
    this.add(nameLabel);
    this.add(this.nameField);
  }

  @Override
  public void onDeactivate() {
    this.nameField.setText(this.controller.getTitle());
  }

  @Override
  public void onRefresh() {
    this.controller.setName(this.nameField.getText());
  }

  public String getProtocolName() {
    return this.nameField.getText();
  }
}
