package MelvaVo;

import javax.swing.SwingUtilities;

public class RoamingProfileProgressPanelFinisher implements Runnable {

	/**
	 * The panel whose bar is completed, hidden and reported closed.
	 */
	public final RoamingProfileProgressPanel owner;

	public RoamingProfileProgressPanelFinisher(RoamingProfileProgressPanel ppanel2) {
		this.owner = ppanel2;
	}

	@Override
	public void run() {
		// The bar is set to 100 first. Hiding it and the onClose notification run in a later
		// event-thread task.
		owner.onInt(100);
		// A separate task, so the full bar can be seen during the pause before it is hidden.
		SwingUtilities.invokeLater(new Runnable() {
			
			public final RoamingProfileProgressPanelFinisher finisher;

			@Override
			public void run() {
				try {
					// The pause blocks the event thread for 120 ms; an interrupt only cuts it
					// short.
					Thread.sleep(120);
				} catch (InterruptedException e) {
					
				}
				
				finisher.owner.onBoolean(false);
				// Listeners hear onClose only after the bar is hidden.
				RoamingProfileProgressPanel.fireFinished(finisher.owner);
			}
			
			{
				// Set when the task is built, so run always finds it.
				finisher = RoamingProfileProgressPanelFinisher.this;
			}
		});
	}

}
