/*
 * Single-row status strip with a message label, an indeterminate progress bar that starts hidden,
 * and trailing glue. Each display method first calls the event dispatcher check and then sets the
 * label's text and icon together. setTitle shows the bar with plain text, setStatus hides it and
 * adds the error icon, setMessage hides it and shows plain text, and reset and refresh clear
 * everything.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressStatusPanel extends JPanel implements ProgressDisplay {

  /**
   * Loaded once for all panels, and also used to fix the panel's height.
   */
  private static final ImageIcon ERROR_ICON = IconLoader.getIcon("error.png");
  private static final int SPACING = 5;
  private JProgressBar progressBar;
  private JLabel messageLabel;

  public ProgressStatusPanel() {
    buildLayout();
  }

  private void buildLayout() {
    setLayout(new GridBagLayout());
    GridBagBuilder builder = new GridBagBuilder();
    messageLabel = new JLabel();
    add(messageLabel, builder.setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.VERTICAL, 0, 1).setInsets(SPACING, 20, SPACING, SPACING).getConstraints());
    add(createProgressBar(), builder.setLocation(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0, 0).setInsets(SPACING, SPACING, SPACING, SPACING).getConstraints());
    // The glue in column 2 is the only cell set to fill horizontally, and it sits after the label
    // and the bar.
    add(Box.createHorizontalGlue(), builder.setLocation(2, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
    // Size the panel as if the error icon were shown, so it does not jump when one appears
    messageLabel.setIcon(ERROR_ICON);
    // Keeps the computed width but fixes the height to the icon-bearing label plus SPACING above
    // and below; for a label 16 pixels tall that gives 16 + 5 + 5 = 26.
    setPreferredSize(new Dimension(getPreferredSize().width, messageLabel.getPreferredSize().height + SPACING + SPACING));
    messageLabel.setIcon(null);
  }

  private JComponent createProgressBar() {
    progressBar = new JProgressBar();
    // Indeterminate mode animates without a value, and no method here sets a progress value.
    progressBar.setIndeterminate(true);
    progressBar.setBorderPainted(true);
    progressBar.setStringPainted(false);
    progressBar.setVisible(false);
    return progressBar;
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  public void hideProgress() {
    EventQueueUtilities.ensureEventDispatcherThread();
    progressBar.setVisible(false);
  }

  public void reset() {
    EventQueueUtilities.ensureEventDispatcherThread();
    progressBar.setVisible(false);
    messageLabel.setText("");
    messageLabel.setIcon(null);

  }

  @Override
  public void refresh() {
    EventQueueUtilities.ensureEventDispatcherThread();
    progressBar.setVisible(false);
    messageLabel.setText("");
    messageLabel.setIcon(null);

  }

  @Override
  public void setStatus(String message) {
    EventQueueUtilities.ensureEventDispatcherThread();
    progressBar.setVisible(false);
    messageLabel.setText(message);
    // Status text is the only kind shown with the error icon.
    messageLabel.setIcon(ERROR_ICON);
  }

  @Override
  public void setMessage(String message) {
    EventQueueUtilities.ensureEventDispatcherThread();
    progressBar.setVisible(false);
    messageLabel.setText(message);
    messageLabel.setIcon(null);
  }

  @Override
  public void setTitle(String message) {
    EventQueueUtilities.ensureEventDispatcherThread();
    // This is the only method that makes the progress bar visible; every other display call hides
    // it again.
    progressBar.setVisible(true);
    messageLabel.setText(message);
    messageLabel.setIcon(null);
  }

}
