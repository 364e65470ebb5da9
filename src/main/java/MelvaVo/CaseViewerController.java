package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

/**
 * Controller of the teaching file viewer frame: the main frame's controller over the session's
 * frames, plus the teaching case the frame shows. The case is the one of the last load request
 * that carried it.
 */
public class CaseViewerController extends CloseAllStudiesAction {
	private static final String WINDOW_NAME = "Teaching File";
	private final CaseModel caseModel;
	/**
	 * Null until the first onCaseChanged. getTitle then uses the window name.
	 */
	private TeachingCase teachingCase;

	public CaseViewerController(CaseModel caseModel, RelevantPriorManagerProvider priorManager) {
		super(caseModel.getContext().getWorkflowRecord(), priorManager);
		this.caseModel = caseModel;
	}

	public TeachingCase getTeachingCase() {
		return teachingCase;
	}

	/**
	 * The frame now shows the request's case; its title follows.
	 */
	public void onCaseChanged(TeachingCaseLoadRequest request) {
		// Replaced every time, so a request without a case clears it.
		teachingCase = request.getTeachingCase();
		// With no viewer yet, the new title appears only when getTitle is next asked.
		if (getViewer() != null) {
			getViewer().setTitle(getTitle());
		}
	}

	/** "Teaching File" or the case's description, then who is logged in where. */
	public String getTitle() {
		// A case with a null description also falls back to the window name.
		String name = teachingCase == null || teachingCase.getDescription() == null ? WINDOW_NAME : teachingCase.getDescription();
		return caseModel.getContext().formatTitle(name);
	}
}
