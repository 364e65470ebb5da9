/*
 * Builds a Swing panel with two text fields that edit a ValidatedInput in place: the name field
 * writes its text to the input's value and the description field writes to its label. Every
 * insertion or removal in either field copies the whole field text into the input and then calls
 * each registered ProtocolChangeListener in the order it was added. The panel and fields are
 * created once in the constructor, so getPanel always returns the same instance.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProtocolEditorPanel
{
  private final ValidatedInput protocol;
  private final List listeners;

  private JPanel panel;
  private JTextField nameField;
  private JTextField descriptionField;

  public ProtocolEditorPanel(ValidatedInput protocol)
  {
    this.listeners = new ArrayList();
    this.protocol = protocol;

    // buildPanel must run first, because it creates nameField and descriptionField, which
    // bindFieldListeners dereferences. The fields get their initial text before any listener
    // exists, so construction neither writes back to the protocol nor notifies anyone.
    panel = buildPanel();
    bindFieldListeners();
  }

  public ValidatedInput getProtocol()
  {
    return protocol;
  }

  public JPanel getPanel()
  {
    return panel;
  }

  public void addListener(ProtocolChangeListener listener)
  {
    // Nothing removes listeners, and a listener added twice is called twice per change.
    listeners.add(listener);
  }

  private void notifyListeners()
  {
    for (Iterator i = listeners.iterator(); i.hasNext();)
    {
      ProtocolChangeListener listener = (ProtocolChangeListener)i.next();
      listener.onChanged();
    }
  }

  private void bindFieldListeners()
  {
    // Typing one character fires insertUpdate once, so the value is rewritten and listeners fire
    // once per keystroke. Pasting over a selection gives a removal followed by an insertion, which
    // means two notifications.
    nameField.getDocument().addDocumentListener(new DocumentListener()
      {
        // changedUpdate reports attribute changes, not text changes, so a plain text field needs
        // no write-back here.
        @Override
        public void changedUpdate(DocumentEvent e)
        {
          // Ignore styling changes
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
          update();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
          update();
        }

        private void update()
        {
          protocolOf(ProtocolEditorPanel.this).setValue(nameFieldOf(ProtocolEditorPanel.this).getText());
          fireChanged(ProtocolEditorPanel.this);
        }
      });

    descriptionField.getDocument().addDocumentListener(new DocumentListener()
      {
        @Override
        public void changedUpdate(DocumentEvent e)
        {
          // Ignore styling changes
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
          update();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
          update();
        }

        private void update()
        {
          protocolOf(ProtocolEditorPanel.this).setLabel(descriptionFieldOf(ProtocolEditorPanel.this).getText());
          fireChanged(ProtocolEditorPanel.this);
        }
      });
  }

  private JPanel buildPanel()
  {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new GridBagLayout());

    GridBagBuilder gbb = new GridBagBuilder();

    JLabel nameLabel = new JLabel("Protocol Name: ");
    nameField = new JTextField(protocol.getValue());
    // widen the name field to 150 pixels
    Dimension size = nameField.getPreferredSize();
    // Only the width is replaced; keeping the computed preferred height stops the field from
    // collapsing vertically.
    size.width = 150;
    nameField.setPreferredSize(size);
    
    JLabel descriptionLabel = new JLabel("Description: ");
    descriptionField = new JTextField(protocol.getLabel());

    // All four components share row 0, and the post-increments below step col through 0, 1, 2 and
    // 3. This places label, field, label, field from left to right.
    int row = 0;
    int col = 0;

    panel.add(nameLabel, gbb.setLocation(col++, row).
        setAnchor(GridBagConstraints.NORTHEAST).
        setInsets(5, 10, 0, 2).
        getConstraints());
    panel.add(nameField, gbb.setLocation(col++, row).
        setAnchor(GridBagConstraints.NORTHWEST).
        setInsets(5, 10, 0, 2).
        setFill(GridBagConstraints.HORIZONTAL, 1, 0).
        getConstraints());
    panel.add(descriptionLabel, gbb.setLocation(col++, row).
        setAnchor(GridBagConstraints.NORTHEAST).
        setInsets(5, 10, 0, 2).
        getConstraints());
    panel.add(descriptionField, gbb.setLocation(col++, row).
        setAnchor(GridBagConstraints.NORTHWEST).
        setInsets(5, 10, 15, 10).
        setFill(GridBagConstraints.HORIZONTAL, 1, 0).
        getConstraints());

    return panel;
  }

  /**
   * These static accessors let the anonymous listeners above reach the panel's fields, its
   * protocol and its notification by explicit reference.
   */
  public static JTextField nameFieldOf(ProtocolEditorPanel protocolEditorPanel)
  {
    return protocolEditorPanel.nameField;
  }

  public static ValidatedInput protocolOf(ProtocolEditorPanel protocolEditorPanel)
  {
    return protocolEditorPanel.protocol;
  }

  public static void fireChanged(ProtocolEditorPanel protocolEditorPanel)
  {
    protocolEditorPanel.notifyListeners();
  }

  public static JTextField descriptionFieldOf(ProtocolEditorPanel protocolEditorPanel)
  {
    return protocolEditorPanel.descriptionField;
  }
}
