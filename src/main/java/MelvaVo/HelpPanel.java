/*
 * Result panel whose header shows the data store version on the left and a help button on the
 * right, unless the caller supplies its own header component. The button opens a non-modal dialog
 * whose text is built as HTML from seven localized instruction lines; the dialog is created on
 * first use and reused afterwards. As a result panel it hands back the list it was built with, and
 * on search it fires an empty match.
 */
package MelvaVo;

import DataModels.SearchFramework.Term;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class HelpPanel extends AbstractResultPanel {
  private JDialog helpDialog;
  /**
   * Returned by getResults exactly as it was passed in, without a copy.
   */
  private final List terms;

  public HelpPanel(List list) {
    this(list, null);
  }

  public HelpPanel(List list, Component component) {
    terms = list;
    buildLayout(component);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Red is only the fallback for when the theme defines no login panel background.
    setBackground(ThemeUtils.getThemeColor("Login.Panel.background", Color.RED));
  }

  private void buildLayout(Component component) {
    setLayout(new BorderLayout());
    setOpaque(true);

    JLabel label = new JLabel(DataSourceManager.getInstance().getDataStore().getVersion());
    JPanel panel = new JPanel();
    panel.setOpaque(false);
    panel.setLayout(new BorderLayout(0, 0));

    JPanel panel1 = new JPanel(new BorderLayout());
    panel1.setBorder(new EmptyBorder(0, 0, 10, 5));
    panel1.setOpaque(false);

    JButton button = new JButton(Messages.localize("CdQueryPanel.Help.Button.Label"));
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        openHelpDialog(HelpPanel.this);
      }
    });

    panel1.add(button, BorderLayout.SOUTH);

    panel.add(panel1, BorderLayout.EAST);
    panel.add(label, BorderLayout.WEST);
    // When a component is given it takes the NORTH slot, and the version label and help button
    // built above are then never shown.
    add((null == component) ? panel : component, BorderLayout.NORTH);
  }

  private void showHelpDialog() {
    // The dialog is built only on the first call; later calls re-show the existing dialog, which
    // keeps its earlier position.
    if (helpDialog == null) {
      JPanel panel = new JPanel();
      panel.setBorder(new EmptyBorder(10, 20, 10, 20));
      panel.setLayout(new BorderLayout());
      panel.add(new JLabel(buildInstructions()), BorderLayout.CENTER);
      panel.setPreferredSize(new Dimension(600, 310));

      // The window ancestor is cast to JFrame, so the panel must sit inside a JFrame or in no
      // window at all, which gives the dialog a null owner.
      helpDialog = new JDialog((JFrame) SwingUtilities.getWindowAncestor(this), Messages.localize("CdQueryPanel.Help.Button.Label"), false);
      helpDialog.getContentPane().add(panel);
      helpDialog.setResizable(false);

      JButton button = new JButton(Messages.localize("CdQueryPanel.Close.Button.Label"));
      button.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (HelpPanel.this.helpDialog != null) {
            // Dispose leaves the field set, so the next open takes the re-show branch.
            helpDialog.dispose();
          }
        }
      });

      JPanel panel1 = new JPanel();
      panel1.add(button);
      panel.add(panel1, BorderLayout.SOUTH);
      helpDialog.pack();
      helpDialog.setVisible(true);
      // Closing through the title bar only hides the dialog, which fits the reuse in the else
      // branch.
      helpDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      GuiUtilities.centerWindowOnParent(helpDialog.getParent(), helpDialog);
    }
    else {
      helpDialog.show();
      helpDialog.toFront();
    }
  }

  private static String buildInstructions() {
    StringBuffer buffer = new StringBuffer();
    // append returns the same buffer, so buffer and buffer2 are one object and toString returns
    // the whole text.
    StringBuffer buffer2 = buffer.append("<HTML><BODY><P><TT>");
    buffer2.append(Messages.localize("CdQueryPanel.Instructions.Line1"));
    buffer2.append(Messages.localize("CdQueryPanel.Instructions.Line2"));
    buffer2.append(Messages.localize("CdQueryPanel.Instructions.Line3"));
    buffer2.append(Messages.localize("CdQueryPanel.Instructions.Line4"));
    buffer2.append(Messages.localize("CdQueryPanel.Instructions.Line5"));
    buffer2.append(Messages.localize("CdQueryPanel.Instructions.Line6"));
    buffer2.append(Messages.localize("CdQueryPanel.Instructions.Line7"));
    buffer2.append("</TT></P></BODY></HTML>");
    return buffer.toString();
  }

  public static Component createVerticalSpacer() {
    return Box.createVerticalGlue();
  }

  @Override
  public List getResults() {
    return terms;
  }

  @Override
  public JButton getSearchButton() {
    return null;
  }

  public void search() {
    Term[] none = new Term[0];
    // An empty term array is turned into a match and announced as a search event.
    fireSearchEvent(MatchValidator.buildMatch(none));
  }

  /**
   * These static helpers give outside code access to the private dialog and its opener.
   */
  public static void openHelpDialog(HelpPanel help) {
    help.showHelpDialog();
  }

  public static JDialog getHelpDialog(HelpPanel help) {
    return help.helpDialog;
  }
}
