package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;
import java.util.Map;

/**
 * Version 2 signing API; the raw List and Map types carry SigningItemId keys and elements as the
 * javadoc states, so callers must cast.
 */
public interface SigningServices2
{

    /**
     * Get list of items that are being signed
     * 
     * @return List<SigningItemId>
     */
    List getItemsToSign() throws ServiceException;

    /**
     * Gets reports to sign
     * 
     * @param signingItems
     *        List<SigningItemId>
     * @return Map of reports to sign
     */
    Map getReports(List signingItems) throws ServiceException;

    /**
     * Cancel the signature of a report
     * 
     * @param signingItem
     * @throws SignatureNotActiveException
     * @throws SignatureNotFoundException
     */
    void cancelReportSignature(SigningItemId signingItem) throws ServiceException;

    /**
     * Start the signature of a report
     * 
     * @param signingItem
     * @throws SignatureNotActiveException
     * @throws SignatureNotFoundException
     */
    void startReportSignature(SigningItemId signingItem) throws ServiceException;

    /**
     * Sign the report.
     * 
     * @param signingItem
     * @param username
     * @param password
     * @return status of sign.
     * @throws SignatureLockedException
     * @throws SignatureNotActiveException
     * @throws SignatureNotFoundException
     * @throws AlreadySignedException
     */
    String sign(SigningItemId signingItem, String username, String password) throws ServiceException;

}
