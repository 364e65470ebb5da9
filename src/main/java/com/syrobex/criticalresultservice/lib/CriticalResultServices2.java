package com.syrobex.criticalresultservice.lib;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

/**
 * Service to access critical results
 */
public interface CriticalResultServices2 extends CriticalResultServices1 {

    /**
     * Gets a list of the critical results for the specified userId
     *
     * @param userId
     *            The user the get the results for
     *
     * @return a list of the communication follow up results
     *
     * @throws ServiceException
     *             if the critical results cannot be obtained
     */
    public List getCriticalResultsForUser( String userId ) throws ServiceException;

    /**
     * Gets all critical results matching the provided accession numbers.
     *
     * @param accessions
     *            The accessions
     * @return The critical results
     * @throws ServiceException
     *             If results cannot be retrieved.
     */
    public List getCriticalResultsByAccNums( List accessions ) throws ServiceException;

    /**
     * Added in version 2; looks up a single critical result by its id.
     */
    public ResultCommunication getCriticalResultById( String id ) throws ServiceException;

    /**
     * Added in version 2; looks up a single critical result by one accession number.
     */
    public ResultCommunication getCriticalResultByAccNum( String accNum ) throws ServiceException;

    /**
     * Submits the result and assigns it to the calling user.
     */
    public ResultCommunication submitAndAssignToMyself(
            ResultCommunication resultCommunication ) throws ServiceException;

    /**
     * The resetStatus flag tells the service whether to reset the status during the update.
     */
    public ResultCommunication updateCriticalResult(
            ResultCommunication resultCommunication, boolean resetStatus ) throws ServiceException;

    /**
     * This method and the next return lists whose entries are the priority level and finding types
     * registered only in protocol 2.
     */
    public List getAvailablePriorityLevels() throws ServiceException;

    public List getAvailableResultFindings() throws ServiceException;

}
