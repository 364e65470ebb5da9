/*
 * Supplies the parts of a close-all-studies action: the localized menu label, a new close action
 * and window action on each call, the default patient menu, and the workflow record given to the
 * constructor, which is returned as its settings.
 */
package MelvaVo;

import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

public class CloseAllStudiesAction extends AbstractViewerLayout {
	private static final String labelText = Messages.localize("MainViewingFrameController.CloseAllStudiesAndSeries.MenuItem.Label");
	private final WorkflowRecord studyManager;

	public CloseAllStudiesAction(WorkflowRecord studyManager, RelevantPriorManagerProvider priorManager) {
		super(priorManager);
		this.studyManager = studyManager;
	}

	@Override
	public WorkflowRecord getSettings() {
		return studyManager;
	}

	@Override
	public CloseAllAction createSessionStore() {
		return new CloseAllAction(labelText);
	}

	@Override
	public WindowAction createViewerState() {
		return new CloseWindowAction();
	}

	@Override
	public MenuProvider createToolbar() {
		return PatientMenuBuilder.newDefault();
	}

	@Override
	public String getLabel(SessionSeries seriesInfo2) {
		// Labels a series by its study's description; the action is always enabled.
		return seriesInfo2.getStudy().getDescription();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
