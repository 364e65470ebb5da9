package MelvaVo;

import java.util.List;

/**
 * A simple listener interface for monitoring changes to a list of items.
 */
public interface ViewItemListener {
	/** Triggered when the initial load completes. */
	void onItemsLoaded(List items);

	/** Triggered when a new item is added */
	public void onItemAdded(HostSelectionListener node);

	/** Triggered when an item is removed */
	public void onItemRemoved(HostSelectionListener node);

	/** Triggered when a refresh cycle has completed */
	public void onRefresh();

	/** Triggered when the view becomes enabled/disabled */
	public void onEnabledChanged(boolean enabled);
}
