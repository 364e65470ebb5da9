/*
 * Callbacks for a preset list: start, stop, cancel and changed items.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

public interface PresetListListener {

    void onStart();
    void onStop();
    void onItemsChanged(ImmutableList vector);
    void onCancel();
}
