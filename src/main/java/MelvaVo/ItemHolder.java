package MelvaVo;

import com.google.common.collect.ImmutableList;

/**
 * Acts as a holder of an immutable list of an object.
 * There is no other getter or setter exposed.
 */
public class ItemHolder {
    private final ImmutableList items;
	
	/**
	 * The list is stored as given, without a copy or a null check.
	 */
	public ItemHolder(ImmutableList items) {
		this.items = items;
	}
	
	public ImmutableList getItems() {
		return items;
	}
	
}
