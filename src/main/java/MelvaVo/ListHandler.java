/*
 * Callback that receives a whole list of items in one call.
 */
package MelvaVo;

import java.util.List;

public abstract interface ListHandler {
    public abstract void handleList(List items);
}
