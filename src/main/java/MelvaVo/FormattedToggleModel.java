/*
 * Toggle-button model that also carries display text, which a StringFormatter builds from a slice
 * number and a total. updateText stores the new text and fires a state change so that listeners
 * pick it up. The text is "0" until the first update.
 */
package MelvaVo;

import javax.swing.JToggleButton;

public class FormattedToggleModel extends JToggleButton.ToggleButtonModel {
	private final ItemLabel owner;
	private final StringFormatter formatter;
	private String text;

	public FormattedToggleModel(ItemLabel owner, StringFormatter formatter) {
		super();
		this.owner = owner;
		this.text = "0"; //$NON-NLS-1$
		this.formatter = formatter;
	}
	
	public ItemLabel getOwner() {
		return owner;
	}

	public void updateText(int slice, int total) {
		this.text = formatter.format(slice, total);
		fireStateChanged();
	}

	public String getText() {
		return text;
	}
}
