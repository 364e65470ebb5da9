package MelvaVo;

/**
 * Gives the viewing area the mouse handler that its mouse events go to; the frame's session state
 * provides it.
 */
public interface TargetProvider {
    ImageMouseHandler getTarget();
}
