package MelvaVo;

import java.util.List;

/**
 * Wrapper class around a list and whether that list is complete.
 */
public class ListResult {
	private boolean complete;
	private List items;

	/**
	 * The list is stored as given. A complete value of false means the items may be partial.
	 */
	public ListResult(final List list, final boolean complete) {
		this.complete = complete;
		this.items = list;
	}

	public List getItems() {
		return items;
	}

	public boolean isComplete() {
		return complete;
	}
}
