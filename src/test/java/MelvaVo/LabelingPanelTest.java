/*
 * Builds a LabelingController and its LabelingPanel on the frame of a StandInSession, then checks
 * that choosing a label set in the panel's combo box updates the controller.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.syrobex.lib.imaging.FrameOfReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The spine-labeling strip on the viewing frame of a user logged in to the image server's stand-in.
 */
class LabelingPanelTest {

    @Test
    void theLabelSetPickedInThePanelReachesItsController() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            SwingUtilities.invokeAndWait(() -> {
                final LabelingController controller = new LabelingController(standIn.frame(), FrameOfReference.getInstance("1.2.3"), 1.0);
                final LabelingPanel panel = new LabelingPanel(controller);
                // The label set that is not the current one is picked, so the selection is always
                // a real change of the controller's style.
                final SpineLabelSet other = controller.getLabelingStyle() == SpineLabelSet.VERTEBRAE
                    ? SpineLabelSet.INTER_VERTEBRAE : SpineLabelSet.VERTEBRAE;

                LabelingPanel.getPositionCombo(panel).setSelectedItem(other);
                assertSame(other, controller.getLabelingStyle());
            });
        }
    }
}
