/*
 * Stacks five buttons supplied by the caller in one column at the top, and sets each button's
 * enabled state from the selected RoamingTemplateEntry.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ToolButtonPanel extends JPanel {
  private final JButton gotoButton;
  private final JButton browseButton;
  private final JButton removeButton;
  private final JButton settingsButton;
  private final JButton defaultButton;

  public ToolButtonPanel(JButton gotoButton, JButton browseButton, JButton removeButton,
      JButton settingsButton, JButton defaultButton) {
    this.gotoButton = gotoButton;
    this.browseButton = browseButton;
    this.removeButton = removeButton;
    this.settingsButton = settingsButton;
    this.defaultButton = defaultButton;

    this.setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    // Five rows, one column, with a 5-pixel vertical gap. Placing the grid at NORTH keeps the
    // buttons at their preferred height instead of stretching them.
    panel.setLayout(new GridLayout(5, 1, 0, 5));
    panel.add(this.gotoButton);
    panel.add(this.browseButton);
    panel.add(this.removeButton);
    panel.add(this.settingsButton);
    panel.add(this.defaultButton);
    this.add(panel, BorderLayout.NORTH);
  }

  public void updateState(RoamingTemplateEntry toolSelection) {
    // With no selection, every button is disabled.
    if (toolSelection == null) {
      gotoButton.setEnabled(false);
      browseButton.setEnabled(false);
      removeButton.setEnabled(false);
      settingsButton.setEnabled(false);
      defaultButton.setEnabled(false);
      return;
    }

    // A default entry leaves only go-to, browse and remove enabled.
    if (toolSelection.isDefault()) {
      settingsButton.setEnabled(false);
      defaultButton.setEnabled(false);
    } else {
      // Settings is enabled only when the non-default entry reports settings.
      settingsButton.setEnabled(toolSelection.hasSettings());
      defaultButton.setEnabled(true);
    }

    // Any non-null selection enables these three buttons.
    gotoButton.setEnabled(true);
    browseButton.setEnabled(true);
    removeButton.setEnabled(true);
  }
}
