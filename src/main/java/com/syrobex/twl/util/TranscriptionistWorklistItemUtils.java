/*
 * Static helpers that decide what a user may do with a worklist item and derive display values
 * from it. The state checks combine the item's TranscriptionState property with the per-dictation
 * state held by a LocalTranscriptionStateTracker. The helpers also find an item's highest priority
 * from the site priority map and title-case the patient name of the first order.
 */
package com.syrobex.twl.util;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureUtils;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKeyUtilities;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.twl.localstate.LocalTranscriptionState;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;

import java.util.Map;
import java.util.Set;

public class TranscriptionistWorklistItemUtils {

    public static WorklistPropertyKey getHighestPriorityKey(final TranscriptionistWorklistItem worklistItem,
                                                            final Map priorityKeyMap) {
        // A set, so a code repeated across procedures or orders counts once.
        final Set priorityCodes = Sets.newHashSet();

        for (final TranscriptionistOrderMetadata orderMetadata : worklistItem.getOrderMetadatas()) {
            for (final TranscriptionistWorklistProcedure procedure : orderMetadata.getRequestedProcedures()) {
                priorityCodes.addAll(TranscriptionistWorklistProcedureUtils.extractPriorityCodes(procedure));
            }
        }

        // The ranking of codes against priorityKeyMap is left to WorklistPropertyKeyUtilities.
        return WorklistPropertyKeyUtilities.extractHighestWorklistProperty(priorityCodes, priorityKeyMap);
    }

    public static boolean couldBeTranscribable(final TranscriptionistWorklistItem worklistItem,
                                               final LocalTranscriptionStateTracker localTranscriptionStateTracker,
                                               final String currentUserName) {
        // Local state wins first: a dictation marked DONE locally is never offered, whatever the
        // server state says.
        final LocalTranscriptionState localState = (LocalTranscriptionState) localTranscriptionStateTracker
                .getLocalState(worklistItem.getDictationId());
        if (LocalTranscriptionState.DONE.equals(localState)) {
            return false;
        }

        final TranscriptionState transcriptionState = worklistItem
                .getProperty(TranscriptionistWorklistItem.TranscriptionState);

        // An item with no transcription state yet is treated as open to transcription.
        if (transcriptionState == null) {
            return true;
        } else if (transcriptionState.equals(TranscriptionState.TRANSCRIBED)) {
            return false;
        }

        String ownerUserName = worklistItem.getProperty(TranscriptionistWorklistItem.TranscriptionOwnerUserName);
        // A missing owner becomes "" so equals cannot fail on null. A null currentUserName then
        // never matches and falls through to the state check.
        if ( ownerUserName == null ) {
            ownerUserName = "";
        }
        
        // The owner may keep working on an item they reserved or are transcribing. Another user is
        // refused only for RESERVED or TRANSCRIBING. Example: an item RESERVED by "ann" gives true
        // for "ann" and false for "bob".
        if (ownerUserName.equals(currentUserName)) {
            return true;
        } else {
            return !transcriptionState.equals(TranscriptionState.RESERVED)
                    && !transcriptionState.equals(TranscriptionState.TRANSCRIBING);
        }
    }

    public static String extractPatientName(final TranscriptionistWorklistItem worklistItem) {
        // Uses the data-model helper of the same simple name to reach the first order's
        // PatientName.
        return formatWorklistPersonName((WorklistPersonName) com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils
                .getFirstOrderMetadata(worklistItem)
                .getProperty(TranscriptionistOrderMetadata.PatientName));
    }

    public static boolean canReserve(final TranscriptionistWorklistItem worklistItem,
                                     final LocalTranscriptionStateTracker localTranscriptionStateTracker) {
        final LocalTranscriptionState localTranscriptionState = (LocalTranscriptionState) localTranscriptionStateTracker
                .getLocalState(worklistItem.getDictationId());

        final boolean itemCouldBePlayable = (worklistItem.getProperty(TranscriptionistWorklistItem.TranscriptionState)
                == TranscriptionState.TRANSCRIBABLE);

        // Any local state at all blocks reserving, and the server state must be exactly
        // TRANSCRIBABLE (compared by identity).
        return (localTranscriptionState == null) && itemCouldBePlayable;
    }

    public static boolean canUnreserve(final TranscriptionistWorklistItem worklistItem) {
        // Checks only the server state; the reservation owner and local state are not consulted.
        return (worklistItem.getProperty(TranscriptionistWorklistItem.TranscriptionState)
                == TranscriptionState.RESERVED);
    }

    public static String formatWorklistPersonName(final WorklistPersonName worklistPersonName) {
        // Null-tolerant, so callers can pass a missing name and get null back.
        if (worklistPersonName == null) {
            return null;
        }
        return ExtractorUtilities.toTitleCase(worklistPersonName);
    }
}
