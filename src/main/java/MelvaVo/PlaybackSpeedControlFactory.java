package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Hashtable;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Creates an overlay that lets the user control the playback speed
 * of an image view.
 *
 */
public class PlaybackSpeedControlFactory implements SeriesLayerFactory {

    private static final int MIN_SPEED = -100;
    private static final int MAX_SPEED = 100;
    private static final int SLIDER_SPACING = 10;
    private static final int SLIDER_TICK_COUNT = 8;
    /**
     * The control's speed is multiplied by this scale for the controller, and controller speeds
     * are divided by it before they reach the control. For example, a control speed of 0.5 becomes
     * 2.0, and 2.0 comes back as 0.5.
     */
    private static final double SPEED_SCALE = 4.0;

    /**
     * Overlays the temporal image view controls.
     *
     * @param view the image view to control
     * @param series the series to control
     * @param control the display settings of the view's frame, which keep the cine mode and speed
     * @return the overlay for the series
     */
    @Override
    public PlaybackControl createImageLayer(final ImageView view,
                                     final SeriesHeader series,
                                     final DisplaySettings control) {
        final CinePlaybackController viewerController =
            ImageViewPresenter.createPresenter(view, false);
        viewerController.setMode(AppearancePreferenceStore.getCineMode(control.getPreferenceNode()));
        // The controller's mode and speed are set before the listener is attached, so this setup
        // is not echoed back to the control.
        viewerController.setSpeed(AppearancePreferenceStore.getCineSpeed(control.getPreferenceNode()) * SPEED_SCALE);
        viewerController.addListener(createSpeedListener(control));

        return new AbstractPlayback(viewerController) {
            @Override
            public JComponent getComponent() {
                final JPanel panel = createPanel();

                final GridBagBuilder gridBag = new GridBagBuilder()
                .setLocation(0, 0)
                .setAnchor(GridBagConstraints.WEST)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0)
                .setInsets(1, 2, 1, 2)
                .setSize(1, 1);

                panel.add(PlaybackControlPanel.createPlaybackPanel(controller), gridBag
                                    .setLocation(0, 0).getConstraints());
                // Inserted space
                panel.add(new FixedWidthPanel(20), gridBag.setLocation(1, 0).setInsets(0, 0, 0, 0)
                                                    .setFill(GridBagConstraints.HORIZONTAL, 0.01, 0.0).getConstraints());
                panel.add(position.createPanel(controller, SPEED_SCALE, createSpeedSliderModel()),
                                    gridBag.setLocation(2, 0).setInsets(1, 1, 1, 1).setFill(GridBagConstraints.HORIZONTAL, 0.9, 0.0)
                                                    .getConstraints());
                // Inserted space
                panel.add(new FixedWidthPanel(20), gridBag.setLocation(3, 0).setInsets(0, 0, 0, 0)
                                                    .setFill(GridBagConstraints.HORIZONTAL, 0.01, 0.0).getConstraints());
                final JPanel speedLabel = LoopModePanel.createPanel(controller);
                // A zero minimum size lets the grid shrink the label before it squeezes the other
                // components.
                speedLabel.setMinimumSize(new Dimension());
                panel.add(speedLabel, gridBag.setLocation(4, 0).getConstraints());
                panel.add(createToggleButton());

                return wrapPanel(panel, view);
            }
        };
    }

    /**
     * Creates the speed select slider.
     *
     * @return the speed select slider
     */
    private static ViewportState createSpeedSliderModel() {
        final Hashtable slideLabels = new Hashtable();
        slideLabels.put(new Integer(MIN_SPEED), "Slow");
        slideLabels.put(new Integer(MAX_SPEED), "Fast");
        final BoundedRangeModel sliderRange = new DefaultBoundedRangeModel();
        sliderRange.setMaximum(MAX_SPEED);
        sliderRange.setMinimum(MIN_SPEED);

        // The slider runs from -100 to 100 with labels only at the ends; the span argument 2 *
        // MAX_SPEED assumes MIN_SPEED is -MAX_SPEED.
        return new ViewportState(sliderRange, slideLabels, false, 2 * MAX_SPEED, 0, SLIDER_SPACING, 1.0 * SLIDER_TICK_COUNT);
    }

    /**
     * Creates a speed updater.
     *
     * @param control the display settings that keep the cine mode and speed
     * @return the updater
     */
    private static ValueTarget createSpeedListener(final DisplaySettings control) {
        return new NoOpValueTarget() {
            @Override
            public void setValue(final LoopMode source) {
                AppearancePreferenceStore.setCineMode(control.getPreferenceNode(), source);
            }

            @Override
            public void setValue(final double multiple) {
                // Dividing by the scale reverses the multiplication used when the controller's
                // speed was set.
                AppearancePreferenceStore.setCineSpeed(control.getPreferenceNode(), multiple / SPEED_SCALE);
            }
        };
    }
}
