/*
 * Arrangements a viewing layout can take: 3+1 landscape, 3+1 portrait, or 2x2.
 */
package MelvaVo;

public enum LayoutMode {
    THREE_PLUS_ONE_LANDSCAPE, THREE_PLUS_ONE_PORTRAIT, TWO_BY_TWO
}
