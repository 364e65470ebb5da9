/*
 * Implements the BiDirectionalRadWhereFacade by delegating to a BiDirectionalRadWhereCOMObject,
 * with a BiDirectionalRadWhereCOMEventHandler handling the callbacks. The object and the handler
 * share one accession number builder, and setListener reaches the handler. load connects and then
 * retries start; logout calls logout, stop and disconnect in that order. The add and remove
 * operations report success by re-reading the current dictation after the COM call.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereFacade;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities;
import com.syrobex.rwl.integration.radwhere.bidirectional.RadWhereException;

import ezjcom.JComException;

import java.util.Collection;

public class BiDirectionalRadWhereCOMImpl implements BiDirectionalRadWhereFacade {

    // Small delay between each start retry
    private static final int START_RETRY_DELAY_MS = 200;
    /**
     * Up to five start calls with 200 ms after each failure, so a failed load sleeps about 1000 ms
     * in all before giving up.
     */
    private static final int MAX_START_RETRY_ATTEMPTS = 5;

    private final BiDirectionalRadWhereCOMObject mRadWhereCOMObject;
    private final BiDirectionalRadWhereCOMEventHandler mRadWhereCOMEventHandler;
    private final String mDictationSystemLabel;
    

    public BiDirectionalRadWhereCOMImpl(WorklistDataService worklistDataService, DictationSystemFactoryDictationSystemEnum dictationSystem, 
            PostFixStripper postFixStripper, UserPromptInterface userPromptInterface) {
        
        // Builds the default accession number builder from the worklist data service; the order
        // group is read from the site configuration once, at construction.
        this(new RadWhereAccessionNumberBuilderImpl(
                new WorklistDataServiceWorkflowItemIdResolver(worklistDataService, postFixStripper),
                worklistDataService,
                worklistDataService.getSiteConfiguration().getOrderGroup(), 
                postFixStripper),
                dictationSystem, 
                userPromptInterface);
    }
    
    
    public BiDirectionalRadWhereCOMImpl(RadWhereAccessionNumberBuilder accessionNumberBuilder, 
            DictationSystemFactoryDictationSystemEnum dictationSystem, UserPromptInterface userPromptInterface) {
        
        // The handler is created first because the COM object's constructor takes it; both use the
        // same builder, so events and direct queries resolve accession numbers alike.
        mRadWhereCOMEventHandler = new BiDirectionalRadWhereCOMEventHandler(accessionNumberBuilder, dictationSystem, userPromptInterface);
        mRadWhereCOMObject = new BiDirectionalRadWhereCOMObject(mRadWhereCOMEventHandler, accessionNumberBuilder);
        mDictationSystemLabel = dictationSystem.getLabel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(BiDirectionalRadWhereListener listener) {
        mRadWhereCOMEventHandler.setListener(listener);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void load() throws RadWhereException {
        try {
            // The connection must exist before start is called; a JComException here skips the
            // retry loop entirely.
            mRadWhereCOMObject.connect();
            
            boolean start = false;
            int attempt = 0;
            
            // The do-while always makes at least one start call; if the third call succeeds,
            // attempt ends at 3 and the trace reports three attempts.
            do {
                start = mRadWhereCOMObject.start();
                if (!start) {
                    Thread.sleep(START_RETRY_DELAY_MS);
                }
                attempt++;
            } while (!start && attempt < MAX_START_RETRY_ATTEMPTS);
            
            // Reaching here with start false means attempt equals MAX_START_RETRY_ATTEMPTS.
            if (!start) {
               throw new RadWhereException("Unable to start " + mDictationSystemLabel + ": start() returned false. " + attempt 
                       + " unsuccessful attempts were made.");
            }
            BiDirectionalRadWhereUtilities.printTrace(mDictationSystemLabel + " started successfully after " + attempt + " attempt(s).");
            
        
        }
        catch (JComException e) {
            throw new RadWhereException("Error loading RadWhere COM interface", e);
        } catch (InterruptedException interruptedException) {
            throw new RadWhereException("An interrupted exception occurred while waiting to re-try starting up " 
                    + mDictationSystemLabel, interruptedException);
        }
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void login(String username, String password) throws RadWhereException {
        // A false result is not treated as failure; it only produces a warning, and the method
        // returns normally.
        boolean result = mRadWhereCOMObject.login(username, password);
        
        if (!result) {
            BiDirectionalRadWhereUtilities.printWarning("Login seems to be successful for [" + username + "], but the " 
                    + "return value is [" + result + "] which might indicate some limitations in RadWhere's " + "user interface.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout() throws RadWhereException {
        // Only disconnect's JComException is wrapped in RadWhereException; logout and stop are
        // called first regardless of their results.
        mRadWhereCOMObject.logout();
        mRadWhereCOMObject.stop();
        
        try {
            mRadWhereCOMObject.disconnect();
        } catch (JComException e) {
            throw new RadWhereException("Error unloading RadWhere COM interface", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean openReport(UniversalWorkflowItemId workflowItemId) throws RadWhereException {
        return mRadWhereCOMObject.openReport(workflowItemId);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean closeReport(boolean bypassHang) throws RadWhereException {
        // Always passes false as the second argument; only bypassHang is taken from the caller.
        return mRadWhereCOMObject.closeReport(bypassHang, false);
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMinimized() throws RadWhereException {
        return mRadWhereCOMObject.isMinimized();        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void minimize() throws RadWhereException {
        mRadWhereCOMObject.minimize(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void maximize() throws RadWhereException {
        // Maximizing is done by the same COM call as minimize, with false.
        mRadWhereCOMObject.minimize(false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public RadWhereDictation getCurrentRadWhereDictation() {
        // Reads whatever dictation the COM object currently holds, so the result reflects the
        // latest resolved accession number.
        return mRadWhereCOMObject.getCurrentRadWhereAccessionNumber().getRadWhereDictation();
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addAccessionNumbers(@SuppressWarnings("rawtypes") Collection accessionNumbers) 
            throws RadWhereException {
        
        mRadWhereCOMObject.addAccessionNumbers(accessionNumbers);
        // Success means the current dictation, re-read after the add, contains every requested
        // accession number.
        return getCurrentRadWhereDictation().containsAll(accessionNumbers);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeAccessionNumbers(@SuppressWarnings("rawtypes") Collection accessionNumbers) 
            throws RadWhereException {
        
        mRadWhereCOMObject.removeAccessionNumbers(accessionNumbers);
        // Success is the negation of isPartiallyMatching on the current dictation, re-read after
        // the removal.
        return !getCurrentRadWhereDictation().isPartiallyMatching(accessionNumbers);
    }


    @Override
    public boolean isReportOpen() {
        return mRadWhereCOMObject.isReportOpen();
    }
}
