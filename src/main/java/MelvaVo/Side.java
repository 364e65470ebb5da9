package MelvaVo;

/**
 * The side of a cell that a study layout's icon is aligned to, and that its series label corner
 * avoids.
 */
public enum Side
{
    /**
     * Only two sides exist, so code that chooses a side handles just these two cases.
     */
    LEFT,
    RIGHT
}
