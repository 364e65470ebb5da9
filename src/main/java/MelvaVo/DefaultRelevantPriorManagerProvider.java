/*
 * Creates a new CandidatePatientRelevantPriorManager on every request, built from the order's
 * patient id. Nothing is cached, so removal has nothing to do.
 */
package MelvaVo;

import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

public class DefaultRelevantPriorManagerProvider implements RelevantPriorManagerProvider {
	public RelevantPriorManager getRelevantPriorManager(final OrderId id) {
		return new CandidatePatientRelevantPriorManager(this, id.getPatientId());
	}
	
	public void removeRelevantPriorManager(OrderId id) {
	}
}
