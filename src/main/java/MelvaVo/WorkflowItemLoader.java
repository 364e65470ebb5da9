/*
 * Describes a worklist item identified by patient ID and accession number. The search matches on
 * patient ID alone, and setItems then removes results whose accession number differs, via
 * WorkflowFactory.filterByAccession. When nothing is found, setContext logs and shows a message
 * naming both values.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.DefaultOrderId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/************************************************************************
 * Provides information about a worklist item to the load search.  
 */
public class WorkflowItemLoader implements WorkflowItem {

	private List items = null;
	private final UniversalWorkflowItemId workflowItemId;

  public WorkflowItemLoader(UniversalWorkflowItemId id) {
    workflowItemId = id;
  }

	public WorkflowItemLoader(String patientId, String accessionNum) {
    this.createOrderId(patientId, accessionNum);
    workflowItemId = new UniversalWorkflowItemId(patientId, accessionNum);
	}

  @Override
  public UniversalWorkflowItemId getWorkflowItemId() {
    return workflowItemId;
  }

  private void createOrderId(String patientId, String accessionNum) {
    // The created order id is not kept.
    new DefaultOrderId(accessionNum, patientId);
  }

	@Override
	public void setItems(List items) {
		// The copy is taken before filtering, so this field holds every item passed in, while the
		// caller's list is the one that gets narrowed.
		this.items = new ArrayList(items);
		WorkflowFactory.filterByAccession(items, workflowItemId.getAccessionNumber());
	}
	
	@Override
	public Match getMatch() {
		return MatchFactory.forPatientId(workflowItemId.getPatientId());
	}

	@Override
	public void setContext(Viewer viewer) {
   	String acc = workflowItemId.getAccessionNumber();
   	String patId = workflowItemId.getPatientId();

  	// The localized message gets the accession number as argument 0 and the patient ID as argument
  	// 1; the log line uses the reverse order.
  	String message =
  		MessageFormat.format(
  			Messages.localize(
  				"LoadInitialiserActionFactory.NoDataInAccessionNumber.Dialog.Message"),
				acc, patId);
  
  	Log.warning(
  		MessageFormat.format(
  			"Worklist-driven search failed: no studies found for patient ID {0}, accession num {1}",
        patId, acc));
  		
  	viewer.getImageLayout().showErrorMessage(message);
  }

}
