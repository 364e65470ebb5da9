/*
 * Callback that receives the whole changed item list as one raw List.
 */
package MelvaVo;

import java.util.List;

public interface ItemsListener {
    void onItemsChanged(List items);
}
