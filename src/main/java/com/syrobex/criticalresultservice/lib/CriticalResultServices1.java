package com.syrobex.criticalresultservice.lib;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

/**
 * Service to access critical results
 */
public interface CriticalResultServices1 {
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
    public List getCriticalResults( String userId ) throws ServiceException;

    /**
     * Submit the result as done for the user.
     *
     * @throws ServiceException
     *             if the critical result cannot be updated
     */
    public ResultCommunication submitCriticalResultAsDone(
            ResultCommunication resultCommunication, String userId ) throws ServiceException;

    /**
     * Submit result critical result.
     */
    public ResultCommunication submitCriticalResult( ResultCommunication criticalResult )
            throws ServiceException;

    /**
     * Update critical result as done for the user
     *
     * @return the updated CriticalResult
     */
    public ResultCommunication updateCriticalResultAsDone(
            ResultCommunication resultCommunication, String userId ) throws ServiceException;

}
