package MelvaVo;

/**
 * Counts may be negative: upward drags and reverse wheel rotation give negative values.
 */
public interface StepListener
{
    void onStep(int counts);
}
