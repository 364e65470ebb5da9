package MelvaVo;

/**
 * DEFAULT is the initial presentation of a new ViewerLayoutState.
 */
public enum DisplayMode2 {
   DEFAULT, ON, OFF,
    CINE_LOOP,
    KEY_IMAGES,
    REFORMAT,
    /**
     * Mode carried by MammographyImageKey.EMPTY.
     */
    ERROR,
    STANDARD,
    POPUP,
    SHOWMORE
}
