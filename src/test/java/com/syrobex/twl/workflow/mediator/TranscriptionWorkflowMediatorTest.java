/*
 * Drives TranscriptionWorkflowMediator with a recording Locker, a discard prompt and one
 * transcription module. Each appends a string to mEvents, so tests can assert the order of calls.
 * The mediator records local state in mTracker, which the assertions read directly. The fakes read
 * mDiscardAccepted, mLockRefused and mUnsavedChanges when they are called, not when they are
 * built, so a test can change them between steps.
 */
package com.syrobex.twl.workflow.mediator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.twl.localstate.DefaultLocalTranscriptionStateTracker;
import com.syrobex.twl.localstate.LocalTranscriptionState;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Opening a dictation for transcription takes its lock and marks it TRANSCRIBING here; finishing
 * it makes it DONE; closing it unfinished gives the lock back, after asking when there are unsaved
 * changes.
 */
class TranscriptionWorkflowMediatorTest {

    private final DefaultLocalTranscriptionStateTracker mTracker =
            new DefaultLocalTranscriptionStateTracker(1000, TimeProvider.DEFAULT, ImmutableList.of());
    /**
     * Holds strings such as "lock <id>", "current", "backgrounded", "asked <items>", "unlock <id>"
     * and "closed", in call order.
     */
    private final List mEvents = new ArrayList();
    private final List mUnsavedChanges = new ArrayList();
    private boolean mDiscardAccepted;
    private boolean mLockRefused;

    private TranscriptionWorkflowMediator createMediator() {
        // The prompt is given the changed items and its answer is mDiscardAccepted; the tests show
        // that a false answer keeps the item open and a true one lets closing go ahead.
        TranscriptionWorkflowMediator mediator = new TranscriptionWorkflowMediator(mTracker, changedItems -> {
            mEvents.add("asked " + changedItems);
            return mDiscardAccepted;
        });
        mediator.setLocker(new Locker() {
            public void acquireLock(TranscriptionistWorklistItem item) throws ServiceException {
                // A refused lock throws before anything is logged, which lets
                // aRefusedLockOpensNothing expect an empty mEvents.
                if (mLockRefused) {
                    throw new ServiceException("locked by someone else");
                }
                mEvents.add("lock " + item.getDictationId());
            }

            public void cancelLock(TranscriptionistItemId id) {
                mEvents.add("unlock " + id);
            }
        });
        // The module factory is given the item id, the item and whether the lock was taken, and
        // returns a listener that logs current, backgrounded and closed.
        mediator.addTranscriptionModule((itemId, item, lockAcquired) -> new TranscriptionWorkflowListener() {
            public void markedAsCurrent() {
                mEvents.add("current");
            }

            public void toFront() {
            }

            public void itemBackgrounded() {
                mEvents.add("backgrounded");
            }

            public void itemRefreshed(TranscriptionistWorklistItem refreshed) {
            }

            public List<String> confirmItemClosing() {
                // Returns a copy of mUnsavedChanges as it stands when closing is checked, so a
                // change added after opening, as in the second test, is still reported.
                return new ArrayList<String>(mUnsavedChanges);
            }

            public void closed() {
                mEvents.add("closed");
            }
        });
        return mediator;
    }

    private static TranscriptionistWorklistItem createItem(String dictationId) {
        TranscriptionistWorklistItem item = new TranscriptionistWorklistItem();
        item.setProperty(TranscriptionistWorklistItem.TranscriptionItemId, new PacsTranscriptionistItemId(dictationId));
        return item;
    }

    @Test
    void aFinishedTranscriptionIsDone() throws Exception {
        TranscriptionWorkflowMediator mediator = createMediator();
        TranscriptionistWorklistItem item = createItem("D1");
        UniversalTranscriptionItemId itemId = mediator.openAndAcquireLock(item);

        // Opening an already open item returns the same id object, and the events show only one
        // lock and one "current".
        assertSame(itemId, mediator.openAndAcquireLock(item));
        assertEquals(List.of("lock " + item.getDictationId(), "current"), mEvents);
        assertEquals(LocalTranscriptionState.TRANSCRIBING, mTracker.getLocalState(item.getDictationId()));

        // When the save step answers false the close is expected to fail. When it answers true the
        // item becomes DONE, "closed" is the last event, and makeCurrent returns false because the
        // item is no longer open.
        assertFalse(mediator.saveAllAndClose(itemId, () -> false));
        assertTrue(mediator.saveAllAndClose(itemId, () -> true));
        assertEquals(LocalTranscriptionState.DONE, mTracker.getLocalState(item.getDictationId()));
        assertEquals("closed", mEvents.get(mEvents.size() - 1));
        assertFalse(mediator.makeCurrent(itemId));
    }

    @Test
    void closingWithUnsavedChangesAsksAndThenGivesTheLockBack() throws Exception {
        TranscriptionWorkflowMediator mediator = createMediator();
        TranscriptionistWorklistItem item = createItem("D2");
        UniversalTranscriptionItemId itemId = mediator.openAndAcquireLock(item);
        mUnsavedChanges.add("report");

        // With discarding refused, confirmAndClose returns false and the item stays open, as the
        // following makeCurrent shows.
        assertFalse(mediator.confirmAndClose(itemId));
        assertTrue(mediator.makeCurrent(itemId));

        mDiscardAccepted = true;
        // Accepting the discard gives the lock back and leaves no local state at all (null), not
        // DONE, because the transcription was not finished.
        assertTrue(mediator.confirmAndClose(itemId));
        assertTrue(mEvents.contains("unlock " + item.getDictationId()));
        assertNull(mTracker.getLocalState(item.getDictationId()));
    }

    @Test
    void anItemOpenedToReadIsLockedWhenOpenedForTranscription() throws Exception {
        TranscriptionWorkflowMediator mediator = createMediator();
        TranscriptionistWorklistItem item = createItem("D4");
        // open shows the item without taking its lock; the later openAndAcquireLock on the same
        // item must still lock it and mark it TRANSCRIBING.
        mediator.open(item);

        UniversalTranscriptionItemId itemId = mediator.openAndAcquireLock(item);
        assertTrue(mEvents.contains("lock " + item.getDictationId()));
        assertEquals(LocalTranscriptionState.TRANSCRIBING, mTracker.getLocalState(item.getDictationId()));

        // closeAndDiscard gives the lock back without consulting the prompt.
        mediator.closeAndDiscard(itemId);
        assertTrue(mEvents.contains("unlock " + item.getDictationId()));
    }

    @Test
    void aRefusedLockOpensNothing() {
        TranscriptionWorkflowMediator mediator = createMediator();
        mLockRefused = true;
        TranscriptionistWorklistItem item = createItem("D3");

        // The ServiceException from the locker reaches the caller. No events, no local state and
        // no closing metadata are left behind, so a failed open leaves no half-open item.
        assertThrows(ServiceException.class, () -> mediator.openAndAcquireLock(item));
        assertTrue(mEvents.isEmpty());
        assertNull(mTracker.getLocalState(item.getDictationId()));
        assertTrue(mediator.collectAllClosingMetadata().isEmpty());
    }
}
