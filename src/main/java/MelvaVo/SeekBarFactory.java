/*
 * Builds a seek bar panel for cine playback and keeps it in step with a CinePlaybackController in
 * both directions. Slider changes push the frame index into the controller, and controller updates
 * come back through a ValueTarget that sets the slider model. Mouse press and release on the bar
 * fire stacking session events that bracket a drag. The bar sits alone in a CardLayout panel on a
 * black background.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SeekBarFactory {

    public static JPanel createSeekBar(final CinePlaybackController controller, ImageView imageView, int maximum) {
        final BoundedRangeModel sliderModel = createRangeModel(maximum);
        final ClickableProgressBar seekBar = new ClickableProgressBar(sliderModel);
        seekBar.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Fires for any model change, including those the controller listener makes; the
                // listener's equality check keeps an unchanged value from going round again.
                int frameNumber = sliderModel.getValue();
                controller.setFrameIndex(frameNumber);
            }
        });
        seekBar.setPreferredSize(new Dimension(200, 25));
        // The position is set to the preferred height of 25.
        seekBar.setPosition(seekBar.getPreferredSize().height);
        seekBar.addMouseListener(createDragListener(imageView));
        seekBar.setValue(controller.getFrameIndex());

        controller.addListener(createSliderListener(sliderModel));
        JPanel panel = new JPanel();
        panel.setLayout(new CardLayout());
        panel.setBackground(Color.BLACK);

        panel.add(seekBar, "seekbar");
        return panel;

    }

    private static MouseListener createDragListener(final ImageView imageView) {
        final ToolContext toolContext = imageView.getCurrentObject();

        final MouseAdapter adapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // true on press and false on release mark the start and end of a stacking session
                // for this view.
                toolContext.fireEvent(new StackingSessionEvent(this, imageView, true));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                toolContext.fireEvent(new StackingSessionEvent(this, imageView, false));
            }
        };
        return adapter;
    }

    private static ValueTarget createSliderListener(final BoundedRangeModel model) {
        return new NoOpValueTarget() {
            @Override
            public void setValue(int value) {
                // Equal values are skipped, so an update from the controller does not start
                // another round of setFrameIndex.
                if (value != model.getValue()) {
                    model.setValue(value);
                }
            }
        };
    }

    private static BoundedRangeModel createRangeModel(int max) {
        BoundedRangeModel model = new DefaultBoundedRangeModel();
        model = new DefaultBoundedRangeModel();
        model.setMinimum(0);
        // Frames are indexed from zero, so max 10 gives values 0 through 9.
        model.setMaximum(max - 1);
        model.setValue(0);
        return model;
    }
}
