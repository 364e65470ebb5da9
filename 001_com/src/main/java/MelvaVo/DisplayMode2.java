package MelvaVo;

/**
 * DEFAULT is the initial presentation of a new ViewerLayoutState.
 */
public enum DisplayMode2 {
   DEFAULT, ON, OFF
}
