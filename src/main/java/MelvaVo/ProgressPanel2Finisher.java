package MelvaVo;

import javax.swing.SwingUtilities;

public class ProgressPanel2Finisher implements Runnable {

	public final ProgressPanel2 owner;

	public ProgressPanel2Finisher(ProgressPanel2 ppanel2) {
		this.owner = ppanel2;
	}

	@Override
	public void run() {
		// The bar is set to 100 first. Hiding it and the onClose notification run in a later
		// event-thread task.
		owner.onInt(100);
		SwingUtilities.invokeLater(new Runnable() {
			
			public final ProgressPanel2Finisher finisher;

			@Override
			public void run() {
				try {
					// The pause blocks the event thread for 120 ms; an interrupt only cuts it
					// short.
					Thread.sleep(120);
				} catch (InterruptedException e) {
					
				}
				
				finisher.owner.onBoolean(false);
				ProgressPanel2.fireFinished(finisher.owner);
			}
			
			{
				finisher = ProgressPanel2Finisher.this;
			}
		});
	}

}
