/*
 * A RelevantPriorManager that returns fixed answers: every order is relevant and on PACS, no order
 * is on RIS, and no patient has a relevant order. Calls that register listeners or set data do
 * nothing. Its only state is a CandidatePatientIdManager built from the patient id passed in.
 */
package MelvaVo;

import com.syrobex.worklist.integration.CandidatePatientIdManager;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerListener;

import java.util.Map;
import java.util.Set;

public class CandidatePatientRelevantPriorManager implements RelevantPriorManager {
    private final CandidatePatientIdManager candidatePatientIdManager;

    /**
     * The provider argument is accepted but not stored.
     */
    public CandidatePatientRelevantPriorManager(DefaultRelevantPriorManagerProvider provider, String patientId) {
        this.candidatePatientIdManager = new CandidatePatientIdManager(patientId);
    }

    public void addListener(RelevantPriorManagerListener listener) {
    }

    public boolean existsOnPacs(OrderId orderId) {
        return true;
    }

    public boolean existsOnRis(OrderId orderId) {
        return false;
    }

    public boolean hasRelevantOrder(String patientId) {
        return false;
    }

    public CandidatePatientIdManager getCandidatePatientIdManager() {
        return candidatePatientIdManager;
    }

    public boolean isRelevant(OrderId orderId) {
        return true;
    }

    public void removeListener(RelevantPriorManagerListener listener) {
    }

    public void setExistsOnPacs(Set orderIds) {
    }

    public void setExistsOnRis(Set orderIds) {
    }

    public void setRelevant(Map relevance) {
    }

    public void enableLog(boolean enabled) {
    }
}
