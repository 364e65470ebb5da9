package MelvaVo;

/**
 * The direction of the animation transition.
 *
 */
public enum TransitionDirection {

    /**
     * Names the edge the panel slides in from; progress 0 is fully off that edge.
     */
    FROM_RIGHT,
    FROM_LEFT,
    FROM_TOP,
    FROM_BOTTOM
}
