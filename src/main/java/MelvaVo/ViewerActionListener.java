/*
 * Contract for viewer actions: selected items, enablement, visibility, refresh and activation.
 */
package MelvaVo;

import java.util.List;

public interface ViewerActionListener {
	void setItems(List selectedItems);
	
	boolean isEnabled();
	
	boolean isVisible();
	
	void refresh();
	
	void activate();
	
	void deactivate();
}
