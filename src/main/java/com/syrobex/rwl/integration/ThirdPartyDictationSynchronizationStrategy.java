/*
 * Contract for coordinating worklist orders with an external dictation system. It receives the
 * system, is told which order became current and with what load intention, builds the dictation
 * and addendum panels, and ends or releases an order's synchronization.
 */
package com.syrobex.rwl.integration;

import com.syrobex.audio.ui.ThirdPartyAudioPanelListener;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.worklist.workflow.WorklistLoadType;

public interface ThirdPartyDictationSynchronizationStrategy {
	/**
	 * In the manual strategy this must be called before the other methods, which use the system
	 * without a null check.
	 */
	public void setThirdPartyDictation(ThirdPartyDictationInterface dictationSystem);

	public void flagOrderAsCurrent(UniversalWorkflowItemId universalItemId, WorklistLoadType worklistLoadType);
	
	public AudioPanel buildDictationPanel(UniversalWorkflowItemId universalItemId, boolean readOnly,
			ThirdPartyAudioPanelListener audioPanelListener, LocalOrderStateTracker localOrderStateTracker, 
			PreferenceNodeInterface dictationHardwarePreferences, boolean addendumEnabled);

	public AudioPanel buildAddendumPanel(UniversalWorkflowItemId universalItemId, 
			ThirdPartyAudioPanelListener audioPanelListener, boolean raiseDialogOnCompleteFail);

	/**
	 * In the manual strategy, close releases the order and also forgets that it was handled, while
	 * release only gives up control.
	 */
	public void close(UniversalWorkflowItemId universalItemId);
	
	public void release(UniversalWorkflowItemId universalItemId);
}
