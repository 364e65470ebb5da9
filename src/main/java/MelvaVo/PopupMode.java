package MelvaVo;

/**
 * How a navigator view is shown: POPUP in the collapsed navigator's header, over the frame, where
 * it lists the studies without the relevant/all buttons.
 */
public enum PopupMode
{
    /**
     * The only value this enum has.
     */
    POPUP
}
