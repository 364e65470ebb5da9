/*
 * Shows a progress bar whose text is a label plus the bar's value, and tells registered
 * TemplateVisibilityListeners when a run starts and ends. The TemplateManager callbacks can arrive
 * on any thread and are moved to the event thread with invokeNowOrLater. onStart resets and shows
 * the bar and then sends onOpen. onComplete hands over to RoamingProfileProgressPanelFinisher,
 * which ends by calling fireFinished to send onClose.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class RoamingProfileProgressPanel extends JPanel implements TemplateManager {
	private JProgressBar progressBar;
	/**
	 * Stored apart from the bar so that a value change can rebuild the text with the last label;
	 * it starts empty, so before any onString the text is just the value.
	 */
	private String label = "";

	/**
	 * Iterated directly by notifyStarted and notifyFinished, so a listener must not remove itself
	 * from inside onOpen or onClose.
	 */
	private List listeners = new ArrayList();

	public RoamingProfileProgressPanel(int min, int max) {
		progressBar = new JProgressBar(min, max);
		progressBar.setStringPainted(true);
		
		setLayout(new GridBagLayout());
		add(progressBar, new GridBagBuilder()
			.setLocation(0, 0)
			.setAnchor(GridBagConstraints.SOUTH)
			.setFill(GridBagConstraints.HORIZONTAL, 1, 0)
			.setInsets(10, 10, 10, 10)
			.setSize(1, 1).getConstraints());
		
		// Fixing the minimum at the preferred size keeps GridBagLayout from collapsing the bar
		// when the panel is narrow.
		progressBar.setMinimumSize(progressBar.getPreferredSize());
		setPreferredSize(progressBar.getPreferredSize());
	}

	
	@Override
	public void onString(final String text) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			@Override
			public void run() {
				// A null label is stored as empty, so the text never shows "null".
				label = (text == null) ? "" : text;
				updateText();
			}
		});
	}

	@Override
	public void onInt(final int value) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			@Override
			public void run() {
				progressBar.setValue(value);
				updateText();
			}
		});
	}

	@Override
	public void onBoolean(final boolean visible) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			@Override
			public void run() {
			}
		});
		progressBar.setVisible(visible);
	}

	@Override
	public void onStart() {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			@Override
			public void run() {
				// The bar is reset to 0 and shown before the listeners receive onOpen.
				onInt(0);
				onBoolean(true);
				notifyStarted();
			}
		});
	}

	@Override
	public void onComplete() {
		// Setting the bar to 100, hiding it and notifying onClose are left to
		// RoamingProfileProgressPanelFinisher.
		EventQueueUtilities.invokeNowOrLater(new RoamingProfileProgressPanelFinisher(this));
	}

	@Override
	public void onEvent(TemplateVisibilityListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(TemplateVisibilityListener listener) {
		listeners.remove(listener);
	}
	
	private void notifyStarted() {
		TemplateVisibilityListener listener;
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			listener = (TemplateVisibilityListener) iterator.next();
			listener.onOpen();
			
		}
	}

	private void updateText() {
		// For the label "Loading " and value 40, the bar reads "Loading (40%)"; the number is the
		// bar's raw value.
		progressBar.setString(label + "(" + progressBar.getValue() + "%)");
	}

	private void notifyFinished() {
		TemplateVisibilityListener listener;
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			listener = (TemplateVisibilityListener) iterator.next();
			listener.onClose();
		}
	}

	// Lets the finisher notify the listeners once the progress bar is hidden.
	public static void fireFinished(RoamingProfileProgressPanel panel) {
		panel.notifyFinished();
	}

}
