/*
 * Checks how WorkflowTranscriptionStateUtils.findIconForItem picks the state shown for a worklist
 * item from a matcher list built over a local-state tracker. Each item is registered in the static
 * TranscriptionistDataServiceRegistry with a reflective service whose current user is named "me".
 * The item's owner name therefore decides between a state and its by-others variant. The registry
 * is cleared after every test so registrations do not carry over.
 */
package com.syrobex.twl.table.icon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.dataservice.TranscriptionistDataServiceRegistry;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;
import com.syrobex.twl.localstate.DefaultLocalTranscriptionStateTracker;
import com.syrobex.twl.localstate.LocalTranscriptionState;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The state shown for a dictation in the transcriptionist's worklist: the local state first, then
 * the PACS state, split by whether the current user holds the dictation.
 */
class WorkflowTranscriptionStateUtilsTest {

    private final DefaultLocalTranscriptionStateTracker mTracker =
            new DefaultLocalTranscriptionStateTracker(1000, TimeProvider.DEFAULT, ImmutableList.of());
    /**
     * Built once from mTracker, and theLocalStateOverridesThePacs relies on the matchers reading
     * the tracker at lookup time: its later setLocalState calls change the result without
     * rebuilding this list.
     */
    private final ImmutableList mMatchers = WorkflowTranscriptionStateUtils.buildMatcherList(mTracker);

    private static TranscriptionistWorklistItem createItem(String id, TranscriptionState state, String owner) {
        TranscriptionistWorklistItem item = new TranscriptionistWorklistItem();
        item.setProperty(TranscriptionistWorklistItem.TranscriptionItemId, new PacsTranscriptionistItemId(id));
        item.setProperty(TranscriptionistWorklistItem.TranscriptionState, state);
        item.setProperty(TranscriptionistWorklistItem.TranscriptionOwnerUserName, owner);
        // The user proxy answers "me" for getUsername and null for every other method, so an owner
        // of "me" is the current user and any other name is someone else.
        final TranscriptionistDataServiceUser user = (TranscriptionistDataServiceUser) Proxy.newProxyInstance(
                WorkflowTranscriptionStateUtilsTest.class.getClassLoader(), new Class[] {TranscriptionistDataServiceUser.class},
                (p, m, args) -> m.getName().equals("getUsername") ? "me" : null);
        // The service proxy returns that user from getUser and null for every other call.
        TranscriptionistDataService service = (TranscriptionistDataService) Proxy.newProxyInstance(
                WorkflowTranscriptionStateUtilsTest.class.getClassLoader(), new Class[] {TranscriptionistDataService.class},
                (p, m, args) -> m.getName().equals("getUser") ? user : null);
        // Each call adds a registration linking the item to a service that knows the current user;
        // clearRegistry undoes them all.
        TranscriptionistDataServiceRegistry.register(service, List.of(item));
        return item;
    }

    @AfterEach
    void clearRegistry() {
        // The registry is static, so without clearing, items registered in one test would still be
        // there in the next.
        TranscriptionistDataServiceRegistry.clear();
    }

    private WorkflowTranscriptionState stateOf(TranscriptionistWorklistItem item) {
        return WorkflowTranscriptionStateUtils.findIconForItem(item, mMatchers);
    }

    @Test
    void pacsStatesAreSplitByWhoHoldsTheDictation() {
        // Owner-free states map directly, while RESERVED splits by owner: "me" gives RESERVED and
        // "other" gives RESERVED_BY_OTHERS; TRANSCRIBING by "other" gives TRANSCRIBING_BY_OTHERS.
        assertEquals(WorkflowTranscriptionState.TRANSCRIBABLE, stateOf(createItem("1", TranscriptionState.TRANSCRIBABLE, null)));
        assertEquals(WorkflowTranscriptionState.RESERVED, stateOf(createItem("2", TranscriptionState.RESERVED, "me")));
        assertEquals(WorkflowTranscriptionState.RESERVED_BY_OTHERS, stateOf(createItem("3", TranscriptionState.RESERVED, "other")));
        assertEquals(WorkflowTranscriptionState.TRANSCRIBING_BY_OTHERS,
                stateOf(createItem("4", TranscriptionState.TRANSCRIBING, "other")));
        assertEquals(WorkflowTranscriptionState.TRANSCRIBED, stateOf(createItem("5", TranscriptionState.TRANSCRIBED, null)));
    }

    @Test
    void theLocalStateOverridesThePacs() {
        TranscriptionistWorklistItem item = createItem("6", TranscriptionState.TRANSCRIBABLE, null);
        // The PACS still says TRANSCRIBABLE, yet a local TRANSCRIBING wins; the next step shows a
        // local DONE showing as TRANSCRIBED in the same way.
        mTracker.setLocalState(item.getDictationId(), LocalTranscriptionState.TRANSCRIBING);
        assertEquals(WorkflowTranscriptionState.TRANSCRIBING, stateOf(item));
        mTracker.setLocalState(item.getDictationId(), LocalTranscriptionState.DONE);
        assertEquals(WorkflowTranscriptionState.TRANSCRIBED, stateOf(item));
    }
}
