/*
 * Adapts worklist items to the generic reservation GUI's availability checks by unwrapping each
 * ReservationItem's underlying object and delegating to TranscriptionistWorklistItemUtils; only
 * the reserve check also consults the local transcription state tracker given at construction.
 */
package com.syrobex.twl.table.actions;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationAvailability;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;

public class TranscriptionistWorklistReservationAvailability
    implements ReservationAvailability
{

    private final LocalTranscriptionStateTracker mTranscriptionStateTracker;

    public TranscriptionistWorklistReservationAvailability(LocalTranscriptionStateTracker aTranscriptionStateTracker)
    {
        mTranscriptionStateTracker = aTranscriptionStateTracker;
    }

    @Override
    public boolean canUnreserve(ReservationItem aTranscriptionistWorklistReservationItem)
    {
        // The underlying object must be a TranscriptionistWorklistItem, as
        // TranscriptionistWorklistReservationItem supplies; anything else throws
        // ClassCastException.
        return TranscriptionistWorklistItemUtils.canUnreserve((TranscriptionistWorklistItem) aTranscriptionistWorklistReservationItem.getUnderlyingObject());
    }

    @Override
    public boolean canReserve(ReservationItem aTranscriptionistWorklistReservationItem)
    {
        return TranscriptionistWorklistItemUtils.canReserve((TranscriptionistWorklistItem) aTranscriptionistWorklistReservationItem.getUnderlyingObject(),
            mTranscriptionStateTracker);
    }
}
