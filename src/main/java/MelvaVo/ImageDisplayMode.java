/*
 * Ten display mode constants, with no fields or methods.
 */
package MelvaVo;

public enum ImageDisplayMode {
   DEFAULT, ON, OFF,
    CINE_LOOP,
    KEY_IMAGES,
    REFORMAT,
    ERROR,
    STANDARD,
    POPUP,
    SHOWMORE
}
