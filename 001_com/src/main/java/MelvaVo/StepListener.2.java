package MelvaVo;

/**
 * This interface describes a listener which can respond to events on
 * a given step definition.
 */
public interface StepListener {

    /**
     * StepPanel's listener expects the item's payload to be a KeyedSet.
     */
    public void onStep(SelectableItem step);

    public void onClear();

}
