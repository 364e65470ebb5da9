/*
 * Event carrying a source and the new text value.
 */
package MelvaVo;

import java.util.EventObject;

public class TextChangeEvent extends EventObject {
	private String value;

	public TextChangeEvent(Object source, String value) {
		super(source);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
