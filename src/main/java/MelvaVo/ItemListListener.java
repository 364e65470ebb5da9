/*
 * Callback for lists of items updated under an event name, optionally also under a key.
 */
package MelvaVo;

import java.util.List;

public interface ItemListListener {

	void onItemsUpdated(String event, List items);

	void onKeyedItemsUpdated(String event, String key, List items);
}
