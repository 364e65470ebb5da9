package com.syrobex.rwl.integration.powerscribe.bidirectional;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;

/**
 * The dictations whose panel is open, keyed by their leading accession number. An entry is made
 * when a panel is built for the order and dropped when the order closes.
 */
public class BiDirectionalPowerScribeDictationCache {

    /**
     * Leading accession number to DictationMetadata. Every access is synchronized on this cache.
     */
    private final Map mDictations = new HashMap();

    /**
     * Makes the entry of the order if there is none yet.
     */
    public synchronized void updateDictationState(WorkflowItemId workflowItemId, PowerScribeDictationStateEnum state) {
        // The lookup and the insert hold the same lock, so two calls for one order make only one
        // entry.
        DictationMetadata metadata = getDictationMetadata(workflowItemId.getAccessionNumber());
        if (metadata == null) {
            mDictations.put(workflowItemId.getAccessionNumber(), new DictationMetadata(workflowItemId, state));
        } else {
            metadata.setState(state);
        }
    }

    public synchronized boolean isDictationOpened(String leadingAccessionNumber) {
        return mDictations.containsKey(leadingAccessionNumber);
    }

    /**
     * @return null when no panel is open for the accession number.
     */
    public synchronized DictationMetadata getDictationMetadata(String leadingAccessionNumber) {
        return (DictationMetadata) mDictations.get(leadingAccessionNumber);
    }

    /**
     * @return null when no open dictation holds the PowerScribe report.
     */
    public synchronized DictationMetadata getDictationMetadata(int mroId) {
        // Linear scan. If several entries hold the same report id, the first one in HashMap order
        // wins, and that order is not fixed.
        for (Iterator it = mDictations.values().iterator(); it.hasNext();) {
            DictationMetadata metadata = (DictationMetadata) it.next();
            if (metadata.getMroId() == mroId) {
                return metadata;
            }
        }
        return null;
    }

    public synchronized void setAddendumAction(String leadingAccessionNumber, Action addendumAction) {
        DictationMetadata metadata = getDictationMetadata(leadingAccessionNumber);
        // Does nothing when no panel is open for the number.
        if (metadata != null) {
            metadata.setAddendumAction(addendumAction);
        }
    }

    public synchronized void remove(String leadingAccessionNumber) {
        // Removing an unknown number does nothing.
        mDictations.remove(leadingAccessionNumber);
    }
}
