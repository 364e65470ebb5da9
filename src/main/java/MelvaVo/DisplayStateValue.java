package MelvaVo;

/**
 * One entry of a view's display states: the state it holds (ViewerRendererDataProvider hands the
 * renderer the states unwrapped).
 */
public interface DisplayStateValue {

    /**
     * Returns the held state itself, typed only as Object.
     */
    Object getState();
}
