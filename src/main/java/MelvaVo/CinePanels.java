/*
 * Builds a black panel for setting cine playback speed: a minus button, a plus button and a speed
 * slider that all share the viewport's scroll model. Each slider position is turned into frames
 * per second through a LogarithmicScale lookup and sent to the playback controller on every
 * change. The two buttons move the model by the viewport's minimum index. While the controller
 * reports PLAY, a one-second timer compares successive durations and flags the slider whenever the
 * duration changed; any other state clears the flag and stops the timer.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CinePanels {

	private static final Color lightGray = Color.LIGHT_GRAY;
	private static final Color black = Color.BLACK;
	
	private static final ImageIcon plusIcon = IconLoader.getIcon("plus.png");
	private static final ImageIcon minusIcon = IconLoader.getIcon("minus.png");

	public static JPanel createCinePanel(final CinePlaybackController viewerController, double frameRatio, final ViewportState viewportState) {
		final BoundedRangeModel model = viewportState.getScrollModel();
		// Converts between model index and speed in both directions; it is built from the model
		// maximum, the frame ratio and the viewport zoom factor.
		final IndexValueMapper frameSpeedLookup = new LogarithmicScale(model.getMaximum(), frameRatio, viewportState.getZoomFactor());
		final SpeedSlider slider = new SpeedSlider(model, frameSpeedLookup, viewerController.isComplete());
		configureSlider(slider, viewportState);
		ChangeListener listener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				// Reads the shared model rather than the slider itself; both hold the same value
				// because the slider was built on this model.
				double fps = frameSpeedLookup.indexToValue(model.getValue());
				viewerController.setSpeed(fps);
			}
		};
		slider.addChangeListener(listener);
		
		AbstractAction minusAction = new AbstractAction("", minusIcon) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Both buttons move the shared model directly, so the change listener above
				// forwards the new speed just as a slider drag does.
				model.setValue( model.getValue() - viewportState.getMinIndex());
			}
		};

		AbstractAction plusAction = new AbstractAction("", plusIcon) {

			@Override
			public void actionPerformed(ActionEvent e) {
				model.setValue( model.getValue() + viewportState.getMinIndex());
			}
		};
		// Puts the slider at the controller's current speed; if this changes the model value, the
		// listener added above fires and sends the speed, rounded through the index lookup, back
		// to the controller.
		model.setValue(frameSpeedLookup.valueToIndex(viewerController.getSpeed()));

		JPanel panel = new JPanel();
		panel.setBackground(black);
		final FlatButton minusButton = new FlatButton(minusAction);
		final FlatButton plusButton = new FlatButton(plusAction);
		minusButton.setAlignmentY(0.5f);
		plusButton.setAlignmentY(0.5f);
		// A zero minimum size lets GridBagLayout shrink the buttons when the panel is narrow.
		minusButton.setMinimumSize(new Dimension(0, 0));
		plusButton.setMinimumSize(new Dimension(0, 0));
		panel.setLayout(new GridBagLayout());
		
		GridBagBuilder builder = new GridBagBuilder().setLocation(0, 0).setAnchor(GridBagConstraints.WEST)
				.setFill(GridBagConstraints.NONE, 0, 0).setSize(1, 1);
		
		panel.add(minusButton, builder.setLocation(0, 0).getConstraints());
		panel.add(plusButton, builder.setLocation(1, 0).getConstraints());
		// The slider is the only cell with horizontal fill and weight 1.0, so all extra width goes
		// to it while the buttons keep their preferred size.
		panel.add(slider, builder.setLocation(2, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0).getConstraints());

		model.setValue(frameSpeedLookup.valueToIndex(viewerController.getSpeed()));
		
		// Flags the slider while playback reports a changing duration
		class TimerControl {
			private final static int timerDelay = 1000;
			private final Timer timer;
			private long lastDuration;
			
			{
				timer = new Timer(timerDelay, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						updateFlagged();
					}
				});
				timer.setRepeats(true);
			}
			
			/**
			 * For example, after a reset lastDuration is 0; a tick that reads 5000 flags the
			 * slider, and a later tick that reads 5000 again clears the flag, so the flag stays
			 * set only while the duration keeps changing between ticks.
			 */
			private void updateFlagged() {
				final long prevDur = lastDuration;
				lastDuration = viewerController.getDuration();
				if (prevDur-lastDuration!=0) {
					slider.setFlagged(true);
				} else {
					slider.setFlagged(false);
				}
			}
			
			private void resetDuration() {
				lastDuration = 0;
			}
			
			/**
			 * Stopping first makes restarts harmless, and resetting to 0 means the first tick
			 * flags the slider unless the duration is still 0.
			 */
			public void start() {
				stop();
				resetDuration();
				timer.start();
			}
			
			public void stop() {
				timer.stop();
			}
		}
		final TimerControl timerControl = new TimerControl();
		
		viewerController.addListener(new NoOpValueTarget() {
		    @Override
		    public void setValue(PlaybackState state) {
		    	// Only PLAY starts the timer; every other state stops it and clears the flag so a
		    	// paused slider never stays flagged.
		    	if (state.equals(PlaybackState.PLAY)) {
		    		timerControl.start();
		    		slider.repaintLabel();
		    	} else {
		    		slider.setFlagged(false);
		    		timerControl.stop();
		    	}
		    }
		});
		
		return panel;
	}

	private static void configureSlider(JSlider slider, ViewportState viewportState) {
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		// Snapping to ticks follows the viewport's isInverted value, and tick spacing comes from
		// its page size and maximum index.
		slider.setSnapToTicks(viewportState.isInverted());
		slider.setMajorTickSpacing(viewportState.getPageSize());
		slider.setMinorTickSpacing(viewportState.getMaxIndex());
		slider.setLabelTable(CinePanels.createLabelTable(viewportState.getProperties()));
	}

	/**
	 * Keys are cast to Integer slider positions and values to String label text, so any other type
	 * throws ClassCastException; an empty map gives an empty label table.
	 */
	private static Dictionary createLabelTable(Map map) {
		Dictionary labels = new Hashtable();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			labels.put((Integer) entry.getKey(), createLabel((String) entry.getValue(), lightGray));
		}
		return labels;
	}

	public static JLabel createLabel(String text, Color foreground) {
		JLabel label = new JLabel();
		label.setText(text);
		label.setForeground(foreground);
		label.setBackground(black);
		return label;
	}

}
