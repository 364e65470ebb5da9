/*
 * Abstract contract for an editable value field, plus static helpers that build a numeric JSpinner
 * whose text turns red while it cannot be parsed. createSpinner wires a key filter and a document
 * listener onto the spinner's text field. Each text edit recolours the field and then calls the
 * given callback.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class SpinnerFields
{
  public abstract JComponent getComponent();
  
  public abstract void setEnabledState(boolean enabled);
  
  public abstract void setValue(Object value);
  
  public abstract Object getValue();
  
  public abstract boolean isValid();
  
  public static KeyListener createKeyFilter(final ValueChangeCallback callback)
  {
    return new KeyAdapter()
    {
      public void keyTyped(KeyEvent event)
      {
        // Only digits, '.', backspace, delete and Enter get through. Anything else, a minus sign
        // included, is consumed before it reaches the field.
        if ((!Character.isDigit(event.getKeyChar())) && (event.getKeyChar() != '.') && (event.getKeyChar() != '\b') && (event.getKeyChar() != '\u007f') && (event.getKeyChar() != '\n'))
        {
          event.consume();
          return;
        }
        if (callback != null) {
          callback.onChange();
        }
      }
    };
  }
  
  public static JSpinner createSpinner(Double value, Double min, Double max, Double stepSize, final ValueChangeCallback callback)
  {
    SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, stepSize);
    final JSpinner spinner = new JSpinner(model);
    JFormattedTextField field = getTextField(spinner);
    field.setColumns(4);
    // No callback is passed here, because edits reach the callback through the document listener
    // below, which requires callback to be non-null.
    field.addKeyListener(createKeyFilter(null));
    field.getDocument().addDocumentListener(new DocumentListener()
    {
      public void removeUpdate(DocumentEvent event)
      {
        SpinnerFields.refreshTextColor(spinner);
        callback.onChange();
      }
      
      public void insertUpdate(DocumentEvent event)
      {
        SpinnerFields.refreshTextColor(spinner);
        callback.onChange();
      }
      
      // Plain text documents fire this only for attribute changes, so text edits never arrive
      // here.
      public void changedUpdate(DocumentEvent event) {}
    });
    return spinner;
  }
  
  private static JFormattedTextField getTextField(JSpinner spinner) {
    return ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
  }
  
  private static void updateTextColor(JSpinner spinner)
  {
    // A fresh JTextField supplies the look-and-feel default foreground for the valid case.
    getTextField(spinner).setForeground(isTextValid(spinner) ? new JTextField().getForeground() : Color.RED);
  }
  
  public static boolean isTextValid(JSpinner spinner)
  {
    JFormattedTextField field = getTextField(spinner);
    try
    {
      // The editor's formatter also enforces the model's minimum and maximum. With a range of 0 to
      // 10, the text 12 throws ParseException and the method returns false.
      field.getFormatter().stringToValue(field.getText());
      return true;
    }
    catch (ParseException e) {}
    return false;
  }
  
  public static void refreshTextColor(JSpinner spinner)
  {
    updateTextColor(spinner);
  }
}
