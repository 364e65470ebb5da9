package MelvaVo;

/**
 * Possible outcomes for input events.
 */
public enum InputResult {
    /**
     * Indicates that the handler has handled the event and handling should not continue down the chain.
     */
    HANDLED,

    /**
     * Indicates that the handler has handled the event and the handler should be removed from the stack.
     */
    HANDLED_AND_REMOVE,

    /**
     * Indicates that the handler was unable to handle the provided event. The event will continue processing down
     * the chain.
     */
    UNHANDLED,

    /**
     * Indicates that the handler has not handled the provided event and it should be removed from the stack. The event
     * will be passed down the chain.
     */
    UNHANDLED_AND_REMOVE,
}
