/*
 * Receives the ChronologyTag chosen in ChronologyOptionsPanel whenever a selection or spinner
 * value changes.
 */
package MelvaVo;

public interface ChronologyListener {
    void onTagChanged(ChronologyTag tag);
}
