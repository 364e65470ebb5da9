/*
 * Builds a read-only Swing panel that shows an access notice, the supplied agreement text in a
 * scroll pane, a PACS availability note and a bold acknowledgement checkbox. The constructor
 * assembles it in a BorderLayout: the notice on top, the agreement in the center, and a bottom
 * panel holding the note above the checkbox. Ticking or unticking the checkbox fires the shared
 * action, which reports the new selected state to the FlagListener passed in. Callers take the
 * finished component from getPanel.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ConfidentialityAgreementPanel {
   private static final String AUTO_ACCESS_TEXT =
         "This feature allows you to view studies for which you were not granted automatic access.";

   private static final String NOTE_TITLE =
         "Note:";

   private static final String PACS_ACCESS_TEXT =
         "This feature allows you to view only studies currently available on the PACS. You do not have " +
         "access to studies for this patient that are acquired at a later date.";

   private static final String AGREEMENT_TEXT =
         "I acknowledge and accept the terms of this confidentiality agreement.";

   private final JPanel panel;
   private final Action agreementAction;

   public ConfidentialityAgreementPanel(String confidentialityAgreement, final FlagListener stateChangeListener) {
      panel = new JPanel(new BorderLayout(10, 10));
      panel.add(createAccessNotice(), BorderLayout.NORTH);
      panel.add(createScrollingText(confidentialityAgreement), BorderLayout.CENTER);
      // The action must exist before createCheckBox runs, because the checkbox is built from
      // agreementAction and takes its label from it.
      agreementAction = createAgreementAction(stateChangeListener);
      JPanel bottomPanel = new JPanel(new BorderLayout(10, 10));
      bottomPanel.add(createNotePanel(), BorderLayout.NORTH);
      bottomPanel.add(createCheckBox(), BorderLayout.CENTER);

      panel.add(bottomPanel, BorderLayout.SOUTH);
   }

   public JPanel getPanel() {
      return panel;
   }

   private Action createAgreementAction(final FlagListener stateChangeListener) {
      return new AbstractAction(AGREEMENT_TEXT) {
         public void actionPerformed(ActionEvent e) {
            // The cast holds because this private action is attached only to the checkbox made in
            // createCheckBox. The listener gets true after ticking and false after unticking.
            JCheckBox checkBox = (JCheckBox) e.getSource();
            stateChangeListener.onStateChanged(checkBox.isSelected());
         }
      };
   }

   private Component createCheckBox() {
      JCheckBox checkBox = new JCheckBox(agreementAction);
      checkBox.setFont(checkBox.getFont().deriveFont(Font.BOLD));
      return checkBox;
   }

   private JPanel createNotePanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST).setInsets(2, 10, 2, 2);

      JLabel label = new JLabel(NOTE_TITLE);
      label.setFont(label.getFont().deriveFont(Font.BOLD));

      JTextArea noteText = new JTextArea(PACS_ACCESS_TEXT);
      styleTextArea(noteText);
      // The title sits in column 0, spanning two rows with no vertical weight, while the note text
      // in column 1 takes all spare width and height, so the wrapped note grows beside a fixed
      // title.
      panel.add(label, gbb.setLocation(0, 0).setSize(1, 2).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0).getConstraints());
      panel.add(noteText, gbb.setLocation(1, 0).setSize(1, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
      return panel;
   }

   private Component createScrollingText(String confidentialityAgreement) {
      JTextArea textArea = new JTextArea(confidentialityAgreement);
      styleTextArea(textArea);
      Border unFocusedBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
      textArea.setBorder(BorderFactory.createCompoundBorder(unFocusedBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));
      JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
      // Preferred and minimum sizes of 100 by 120 keep the agreement area visible when the panel
      // is squeezed. Longer text scrolls vertically, and horizontal scrolling is off because the
      // text area wraps its lines.
      scrollPane.setPreferredSize(new Dimension(100, 120));
      scrollPane.setMinimumSize(new Dimension(100, 120));

      return scrollPane;
   }

   private Component createAccessNotice() {
      JTextArea textArea = new JTextArea(AUTO_ACCESS_TEXT);
      styleTextArea(textArea);
      textArea.setFont(textArea.getFont().deriveFont(Font.BOLD));
      return textArea;
   }

   /**
    * Used by all three text areas: word wrapping, no editing, and the default JLabel background so
    * the text reads like a label rather than an input field.
    */
   private void styleTextArea(JTextArea textArea) {
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
      textArea.setEditable(false);
      textArea.setBackground(new JLabel().getBackground());
   }
}
