/*
 * Number formatter for a spinner whose minimum and maximum live in the SpinnerNumberModel instead
 * of the formatter, so bounds set through either object read back the same.
 */
package MelvaVo;

import java.text.NumberFormat;

import javax.swing.SpinnerNumberModel;
import javax.swing.text.NumberFormatter;

public class BoundedNumberFormatter
extends NumberFormatter {
    private final SpinnerNumberModel model;

    public BoundedNumberFormatter(SpinnerNumberModel model, NumberFormat format) {
        super(format);
        this.model = model;
        // Parsed text becomes the class of the model's current value, so the model must already
        // hold a non-null value when this is built.
        this.setValueClass(model.getValue().getClass());
    }

    public void setMinimum(Comparable min) {
        this.model.setMinimum(min);
    }

    public Comparable getMinimum() {
        return this.model.getMinimum();
    }

    public void setMaximum(Comparable max) {
        this.model.setMaximum(max);
    }

    public Comparable getMaximum() {
        return this.model.getMaximum();
    }
}
