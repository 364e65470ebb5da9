/*
 * Turns the selected series view by a quarter turn left or right, chosen by the action command,
 * then refreshes that view.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class RotateAction extends OsxAwareAction {

    private ToolContext host;

    public RotateAction(final ToolContext host) {
        this.host = host;
    }

    @Override
    public void executeAction(final ActionEvent event) {
        // Commands other than these two do nothing.
        if (event.getActionCommand().equals("ROTATE-LEFT-90")) {
            rotateLeft();
        } else if (event.getActionCommand().equals("ROTATE-RIGHT-90")) {
            rotateRight();
        }
    }

    public void rotateLeft() {
        rotateBy(getTransform(), -Math.PI / 2);
        refreshView();
    }

    public void rotateRight() {
        rotateBy(getTransform(), Math.PI / 2);
        refreshView();
    }

    private void refreshView() {
        host.getImageLayout().getSelectedSeriesView().refreshAll();
    }

    private ImageViewport getTransform() {
        return host.getImageLayout().getSelectedSeriesView().getCurrentView().getRenderContext();
    }

    /**
     * Example: with only flipX set, direction becomes -1, so a requested +π/2 is applied as −π/2;
     * with both flips set they cancel and +π/2 is applied unchanged.
     */
    public static void rotateBy(final ImageViewport viewState, final double rotation) {
        // each active flip reverses the direction of rotation
        double direction = 1.0;
        if (viewState.isFlipX()) {
            direction *= -1.0;
        }
        if (viewState.isFlipY()) {
            direction *= -1.0;
        }

        viewState.rotateBy(direction * rotation);
    }
}
