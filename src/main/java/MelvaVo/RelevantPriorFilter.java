/*
 * Decides whether a study or order counts as a relevant prior by consulting a
 * RelevantPriorManager; with no manager, every order is relevant.
 */
package MelvaVo;

import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import org.apache.commons.lang.StringUtils;

public class RelevantPriorFilter
{
    private final RelevantPriorManager relevantPriorManager;

    public RelevantPriorFilter(RelevantPriorManager manager)
    {
        relevantPriorManager = manager;
    }

    public boolean isRelevant(SessionStudy study)
    {
        return isRelevantOrder(new SimpleOrderId(study));
    }

    public boolean isRelevantOrder(OrderId order)
    {
        if(relevantPriorManager == null)
            return true;
        if(relevantPriorManager.isRelevant(order))
            return true;
        // For the current patient, an order is relevant unless it exists on the RIS.
        if(StringUtils.equals(order.getPatientId(), relevantPriorManager.getCandidatePatientIdManager().getCurrentPatientId()))
        {
            if(relevantPriorManager.existsOnRis(order))
                return false;
            else
                return true;
        }
        // For any other patient, the order must exist on PACS and not on the RIS, and then the
        // patient must have a relevant order or be a relevant candidate.
        if(!relevantPriorManager.existsOnPacs(order) || relevantPriorManager.existsOnRis(order))
            return false;
        String patientId = order.getPatientId();
        if(relevantPriorManager.hasRelevantOrder(patientId) || relevantPriorManager.getCandidatePatientIdManager().isCandidatePatientRelevant(patientId))
            return true;
        else
            return false;
    }
}
