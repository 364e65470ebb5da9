/*
 * Horizontal direction in which DragHelper scrolls its view.
 */
package MelvaVo;

public enum ScrollDirection
{
    LEFT, RIGHT
}
