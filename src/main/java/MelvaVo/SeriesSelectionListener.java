package MelvaVo;

/**
 * Callback for PatientMenuBuilder.newWithCallback; it receives a SessionStudy. Others are told when a
 * view is selected and when the selection is cleared.
 */
public interface SeriesSelectionListener {
    default void onSeriesSelected(SessionStudy study) {
    }

    default void onSelected(KeyedSet view) {
    }

    default void onCleared() {
    }
}
