/*
 * Checked exception carrying a list of items, which callers receive only as a read-only view.
 */
package MelvaVo;

import java.util.Collections;
import java.util.List;

public class ItemsException extends Exception {
	private final List items;

	public ItemsException(List items) {
		this.items = items;
	}

	public List getItems() {
		return Collections.unmodifiableList(items);
	}

}
