/*
 * Converts the option models selected in the review form into peer review data objects, copying
 * each option's user field name and note text.
 */
package com.syrobex.rwl.workflowquality;

import com.syrobex.datamodels.workflowquality.PeerReviewActionTaken;
import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @hidden
 * @exclude
 */
public class PeerReviewPanelUtil {
    public static PeerReviewOpinion extractSelectedOpinion(List options) {
        final List selectedOptions = OptionModelUtil.findSelectedOptions(options);
        // Requires exactly one selected opinion; zero or several selected options throw
        // IllegalStateException.
        if (selectedOptions.size() != 1) {
            throw new IllegalStateException(
                    "The selected opinion count is different from 1. This should never happen.");
        }

        final OptionModel selectedOption = (OptionModel) selectedOptions.get(0);
        PeerReviewOpinion opinion = new PeerReviewOpinion();
        opinion.setUserFieldName(selectedOption.getUserFieldName());
        opinion.setNote(selectedOption.getNoteText());
        return opinion;
    }

    /**
     * Returns one action-taken object per selected option, possibly none, gathered into a HashSet.
     */
    public static Set extractSelectedActions(List options) {
        Set peerReviewActionsTaken = new HashSet();
        for (final Iterator iterator = OptionModelUtil.findSelectedOptions(options).iterator(); iterator.hasNext();) {
            final OptionModel selectedOption = (OptionModel) iterator.next();
            final PeerReviewActionTaken peerReviewActionTaken = new PeerReviewActionTaken();
            peerReviewActionTaken.setUserFieldName(selectedOption.getUserFieldName());
            peerReviewActionTaken.setNote(selectedOption.getNoteText());
            peerReviewActionsTaken.add(peerReviewActionTaken);
        }
        return peerReviewActionsTaken;
    }
}
