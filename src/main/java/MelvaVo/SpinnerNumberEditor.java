/*
 * Editable, right-aligned text editor for a JSpinner backed by a SpinnerNumberModel, formatting
 * values with a DecimalFormat. The default pattern groups thousands and keeps up to three
 * decimals, e.g. 1234.5 shows as 1,234.5. The formatter wraps the model, and the field is sized to
 * fit the wider of the formatted minimum and maximum.
 */
package MelvaVo;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class SpinnerNumberEditor extends JSpinner.DefaultEditor {
    public SpinnerNumberEditor(JSpinner spinner) {
        this(spinner, "#,##0.###;-#,##0.###");
    }

    public SpinnerNumberEditor(JSpinner spinner, String format) {
        this(spinner, new DecimalFormat(format));
    }

    public SpinnerNumberEditor(JSpinner spinner, DecimalFormat decimalFormat) {
        super(spinner);
        // Only a SpinnerNumberModel is accepted; the cast below depends on this.
        if (!(spinner.getModel() instanceof SpinnerNumberModel)) {
            throw new IllegalArgumentException("model not a SpinnerNumberModel");
        }
        SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
        NumberFormatter formatter = new MmSpinnerEditor(this, model, decimalFormat);
        DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
        JFormattedTextField textField = getTextField();
        textField.setEditable(true);
        textField.setFormatterFactory(factory);
        textField.setHorizontalAlignment(JTextField.RIGHT);
        try {
            // Width comes from the formatted bounds, e.g. a minimum of 0 and a maximum of 50
            // format as 0 and 50, which gives 2 columns.
            String minString = formatter.valueToString(model.getMinimum());
            String maxString = formatter.valueToString(model.getMaximum());
            textField.setColumns(Math.max(minString.length(), maxString.length()));
        } catch (ParseException p) {
            // leave the default column count
        }
    }
}
