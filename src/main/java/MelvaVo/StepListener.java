package MelvaVo;

/**
 * Notified when the active step is set, cleared or reselected in a list, or when a step definition
 * is chosen or cleared.
 */
public interface StepListener {
   default void onStepSet(StepModelList stepList, DataSourceView step) {
   }
   
   default void onStepCleared() {
   }
   
   default void onStepSelected(StepModelList stepList) {
   }

    /**
     * StepPanel's listener expects the item's payload to be a KeyedSet.
     */
    default void onStep(SelectableItem step) {
    }

    default void onClear() {
    }

    /**
     * Counts may be negative: upward drags and reverse wheel rotation give negative values.
     */
    default void onStep(int counts) {
    }
}
