package MelvaVo;

import com.google.common.collect.ImmutableList;

/**
 * Told of the steps of a patient search: it starts, its mode changes, its results arrive, or it
 * fails.
 */
public interface SearchStateListener {
    public void onSearchStarted();

    public void onModeChanged();

    public void onItemsChanged(ImmutableList results);

    /**
     * This is the failure callback: no separate one exists.
     */
    public void onCancel();
}
