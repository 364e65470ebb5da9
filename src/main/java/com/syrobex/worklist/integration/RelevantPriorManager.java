package com.syrobex.worklist.integration;

import java.util.Map;
import java.util.Set;

/**
 * Interface required to be implemented to determine if any current studies for a patient
 * are considered relevant or not to the accession.
 */
public interface RelevantPriorManager {

    /**
     * No-op manager: every query answers false and every update is ignored. Each call to
     * getCandidatePatientIdManager returns a new manager with an empty current patient ID.
     */
    public static final RelevantPriorManager NULL_RELEVANT_PRIOR_MANAGER = new RelevantPriorManager() {
        public void addListener(RelevantPriorManagerListener listener) {}
        public void removeListener(RelevantPriorManagerListener listener) {}
        public void setExistsOnRis(Set orderId) {}
        public boolean existsOnRis(OrderId orderId) { return false; };
        public void setRelevant(Map orderIdRelevancyMap) {}
        public boolean isRelevant(OrderId orderId) {return false;};
        public boolean existsOnPacs(OrderId orderId) {return false;};
        public boolean hasRelevantOrder(String patientId) {return false;};
        public void setExistsOnPacs(Set orderId) {}
        public CandidatePatientIdManager getCandidatePatientIdManager() { return new CandidatePatientIdManager(""); }
        public void enableLog(boolean enable) {}
    };

    /**
     * Implementations may hold listeners weakly, so callers must keep their own strong reference.
     */
    public void addListener(RelevantPriorManagerListener listener);

    public void removeListener(RelevantPriorManagerListener listener);

    /**
     * @return Manager object holding a set of candidate patient ids
     */

    public CandidatePatientIdManager getCandidatePatientIdManager();

    /**
     * Method to set the set of relevant/not relevant prior studies.
     *
     * Note that a true flag indicates that the corresponding prior order is relevant, a false flag indicates that the
     * corresponding prior order is irrelevant.
     *
     * The client of this interface is allowed to call this method as many times as needed, to add multiple entries to the Map.
     *
     * @param relevantOrderIds A map of all the prior studies with their correspondent relevant tags (with true tag for
     *                    relevant studies and false tag for irrelevant studies).
     */
    public void setRelevant(Map relevantOrderIds);

    /**
     * Returns true if the orderID is marked as relevant, and false if the orderId does not
     * exist or is not marked as relevant.
     */
    public boolean isRelevant(OrderId orderId);

    /**
     * Returns whether the 'order' element of the order exists, and false if the orderId does
     * not exist or there is no order relating thereof.
     */
    public boolean existsOnRis(OrderId orderId);


    /**
     * Method to mark the given prior studies as having an associated order on the RIS.
     *
     * @param orderIdSet The list of prior accessions with "order" elements associated
     */
    public void setExistsOnRis(Set orderIdSet);
        
    /** Method to specify the prior records whose images exist on the PACS.
     *
     * Client should call this method as many times as required to add entries to the set.
     *
     * @param orderIdSet A set of prior accessions with images on the PACS
     */
    public void setExistsOnPacs(Set orderIdSet);

    /**
     * Method to check if the prior study has associated images on the PACS.
     *
     * @param orderId The ID of the prior study to be checked against.
     * @return True if an image exists, False otherwise.
     *
     */
    public boolean existsOnPacs(OrderId orderId);

    /**
     * This method returns true if there exist any order containing the given patient id and marked as relevant
     * (regardless of the order's presents in RIS or PACS).
     *
     * @param patientId is the component of the OrderStatus object which this method finds matches with.
     *
     * @return true if there exist any order which contains the given patient id and is relevant; otherwise,
     *         false.
     */
    public boolean hasRelevantOrder(String patientId);
    
    /**
     * This method enables or disables logging.
     *
     * @param enable is the boolean to enable or disable logging
     */
    public void enableLog(boolean enable);
}
