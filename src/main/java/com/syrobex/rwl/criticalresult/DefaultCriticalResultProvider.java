/*
 * Holds the current critical result communications keyed by accession number;
 * setResultCommunications replaces them all, and callers look one up, take a snapshot of the keys,
 * or count those not yet completed. Every method is synchronized on the instance, so no reader
 * runs while a replacement is in progress.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultCriticalResultProvider
        implements CriticalResultProvider
{
    /**
     * Accession number to its single ResultCommunication; at most one entry per accession number.
     */
    private final Map mResultCommunicationMap;

    public DefaultCriticalResultProvider()
    {
        mResultCommunicationMap = new HashMap();
    }

    @Override
    public synchronized ResultCommunication getResultCommunication(String accessionNumber)
    {
        return (ResultCommunication) mResultCommunicationMap.get(accessionNumber);
    }

    @Override
    public synchronized void setResultCommunications(List updatedResults)
    {
        // Cleared first, so a duplicate leaves only the entries added before it. Example: results
        // for A, B, A leave A and B mapped and throw on the second A.
        mResultCommunicationMap.clear();
        for (Object result1 : updatedResults) {
            ResultCommunication result = (ResultCommunication) result1;
            String accNum = result.getAccessionNumber();
            if (mResultCommunicationMap.containsKey(accNum))
            {
                throw new IllegalStateException("Two critical results for the order with acc num: " + accNum);
            }
            mResultCommunicationMap.put(accNum, result);
        }
    }

    @Override
    public synchronized Set getAllAccessionNumbers()
    {
        // The returned key set is a copy taken under the lock, so later updates do not change it.
        return new HashSet(mResultCommunicationMap.keySet());
    }

    @Override
    public synchronized int getNumberPending()
    {
        // Counts values whose isCompleted() is false; 0 when nothing is loaded.
        int pending = 0;
        Collection<ResultCommunication> allCommuncations = mResultCommunicationMap.values();
        for (ResultCommunication currentCommunication : allCommuncations) {
            if (!currentCommunication.isCompleted())
            {
                pending++;
            }
        }
        return pending;
    }

}
