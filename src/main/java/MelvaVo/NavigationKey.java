package MelvaVo;

/**
 * Key navigations possible in the layout. This type is passed to {@link UnhandledEventHandler} to determine which
 * action to perform.
 */
public enum NavigationKey {
    UP, DOWN, LEFT, RIGHT,
    /**
     * MprHandler only accepts PAGE_UP and PAGE_DOWN.
     */
    PAGE_UP,
    PAGE_DOWN,

    HOME,
    END,
}
