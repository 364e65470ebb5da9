package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;

/**
 * Makes and checks the order ids of workflow items: an order is the patient ID with the accession
 * number.
 */
public class OrderIdFactory {

    /**
     * @return the order of the workflow item, null for no workflow item
     */
    public static OrderId toOrderId(UniversalWorkflowItemId workflowItemId) {
        if (workflowItemId == null) {
            return null;
        }
        // The study instance UID is carried along. A blank patient ID or accession number is not
        // rejected here; isValidOrder checks for that.
        return new SimpleOrderId(workflowItemId.getPatientId(), workflowItemId.getAccessionNumber(),
                workflowItemId.getStudyInstanceUid());
    }

    /** @return true if the workflow item names an order, with patient ID and accession number, as IdValidator decides */
    public static boolean hasRelevantOrder(UniversalWorkflowItemId workflowItemId) {
        return IdValidator.hasRelevantOrder(workflowItemId);
    }

    /** @return true if the order has a patient ID and an accession number */
    public static boolean isValidOrder(OrderId orderId) {
        return orderId != null && !StringCheck.isStringBlank(orderId.getPatientId())
                && !StringCheck.isStringBlank(orderId.getAccessionNumber());
    }

    /** @return true if the order is the given patient's */
    public static boolean hasPatientId(OrderId orderId, String patientId) {
        // Only the argument is trimmed, so " P1 " matches an order with "P1". The order's own
        // patient ID is compared as it is and must not be null.
        return orderId != null && orderId.getPatientId().equals(normalize(patientId));
    }

    /**
     * @return the ID without surrounding blanks, "" for none
     */
    public static String normalize(String id) {
        // Null becomes "", so callers can compare the result without a null check.
        return id == null ? "" : id.trim();
    }
}
