package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class CollectedItemsRecord extends ActionRecord {

	private final ImmutableList items;
	
	public CollectedItemsRecord(Object source, String actionName, String actionStatus, String categoryName, String modifiedTimestamp, List items) {
		super(source, actionName, actionStatus, categoryName, modifiedTimestamp);
		// Copied into an immutable list, so later changes to the caller's list do not show here.
		// Guava's copyOf rejects null elements.
		this.items = ImmutableList.copyOf(items);
	}
	
	public ImmutableList getItems() {
		return items;
	}

}
