/*
 * Spinner number formatter that shows values with a millimetre suffix and keeps a reference to its
 * spinner editor.
 */
package MelvaVo;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.SpinnerNumberModel;

public class MmSpinnerEditor extends BoundedNumberFormatter
{
	public final SpinnerNumberEditor editor;
	
	public MmSpinnerEditor(SpinnerNumberEditor editor, SpinnerNumberModel model, NumberFormat format)
	{
		super(model, format);
		this.editor = editor;
	}

	public String valueToString(Object value) throws ParseException {
		// A value the base formats as "12" is shown as "12 mm".
		return super.valueToString(value) + " mm";
	}
}
