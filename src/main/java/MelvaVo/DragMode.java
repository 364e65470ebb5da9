/*
 * Lists the drag policies a drag handler can be given; KeyImageViewingArea uses DRAG_ANYTHING.
 */
package MelvaVo;

public enum DragMode
{
    DRAG_ANYTHING,
    REQUIRE_VALID_IMAGE
}
