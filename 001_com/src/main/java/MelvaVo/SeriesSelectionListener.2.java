package MelvaVo;

/**
 * Told when a view is selected and when the selection is cleared.
 */
public interface SeriesSelectionListener
{
    void onSelected(KeyedSet view);
    void onCleared();
}
