/*
 * Wraps one worklist item so the generic reservation GUI can show and manage it: the patient name
 * comes from the utilities class, the identifier is the dictation id as a string, and the owners
 * set is built from the item's lock owner user name.
 */
package com.syrobex.twl.table.actions;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;
import com.syrobex.twl.util.extractors.LockOwnerExtractor;

import java.util.Set;

public class TranscriptionistWorklistReservationItem
    implements ReservationItem
{

    private final TranscriptionistWorklistItem mTranscriptionistWorklistItem;

    public TranscriptionistWorklistReservationItem(TranscriptionistWorklistItem twlItem)
    {
        mTranscriptionistWorklistItem = twlItem;
    }

    @Override
    public String getPatientFullName()
    {
        return TranscriptionistWorklistItemUtils.extractPatientName(mTranscriptionistWorklistItem);
    }

    @Override
    public String getItemIdentifier()
    {
        // Throws NullPointerException if the item has no dictation id.
        return mTranscriptionistWorklistItem.getDictationId().toString();
    }

    @Override
    public TranscriptionistWorklistItem getUnderlyingObject()
    {
        return mTranscriptionistWorklistItem;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set getOwners()
    {
        return Sets.newHashSet(LockOwnerExtractor.extractOwnerUserName(mTranscriptionistWorklistItem));
    }

}
