/*
 * Drives the no-audio transfer manager with services built as dynamic proxies. Only the finish
 * call of the fifth workflow service does anything. It can fail a set number of times or block on
 * a semaphore, and it records each id list it finishes. A recording listener asserts that each
 * callback arrives on the event thread and logs it as the event name followed by the ids. Tests
 * send dictations, wait for pending items or a logged event, then compare the events and finished
 * lists. The last test starts a second manager on the same store folder to pick up what the first
 * one left.
 */
package com.syrobex.rwl.dictation.transfermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Notification.Notifier;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.lib.desktoputilities.audio.AudioBytes;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices5;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dictation without audio goes through the transfer manager: it is kept on disk, converted and
 * finished on the PACS, and the listener hears each step on the event thread. A refused upload
 * stays on disk and is sent again when error items are restored.
 */
class NoAudioTransferManagerTest {

    /**
     * Shared by every manager a test creates, so a later manager finds what an earlier one left.
     */
    @TempDir
    File mStoreDirectory;

    /**
     * Synchronized because transfer threads and the event thread add to these lists while the test
     * reads them.
     */
    private final List mEvents = Collections.synchronizedList(new ArrayList());
    private final List mFinished = Collections.synchronizedList(new ArrayList());
    /**
     * Number of upcoming finish calls that throw ServiceException. It drops by one per refusal.
     */
    private int mRefusals;
    /**
     * When set, each finish call must first take a permit, so the test holds the PACS until it
     * releases permits. Volatile because the transfer thread reads it.
     */
    private volatile Semaphore mPacsGate;

    private static Object proxy(Class type, java.lang.reflect.InvocationHandler handler) {
        return Proxy.newProxyInstance(NoAudioTransferManagerTest.class.getClassLoader(), new Class[] {type}, handler);
    }

    private NoAudioTransferManager createManager() {
        // Every other workflow method returns null, as does the finish call itself.
        WorkflowServices5 workflowServices5 = (WorkflowServices5) proxy(WorkflowServices5.class, (p, m, args) -> {
            if (m.getName().equals("finishDictations")) {
                if (mRefusals > 0) {
                    mRefusals--;
                    throw new ServiceException("PACS unavailable");
                }
                if (mPacsGate != null) {
                    mPacsGate.acquire();
                }
                mFinished.add(args[0]);
            }
            return null;
        });
        // The user answers "rad" for the user name and "Jane" for any other String getter.
        // Everything else is null.
        WorklistDataServiceUser user = (WorklistDataServiceUser) proxy(WorklistDataServiceUser.class, (p, m, args) ->
                m.getName().equals("getUsername") ? "rad" : m.getName().startsWith("get") && m.getReturnType() == String.class ? "Jane" : null);
        // Only WorkflowServices1, WorkflowServices5, the audit sender, the notifier, "pacs", the
        // user and the store folder are supplied. The other slots are null.
        NoAudioTransferManager manager = new NoAudioTransferManager(null,
                (WorkflowServices1) proxy(WorkflowServices1.class, (p, m, args) -> null), null, workflowServices5, null,
                (WorklistAuditSender) proxy(WorklistAuditSender.class, (p, m, args) -> null),
                Notifier.createNullNotifier(), "pacs", user, mStoreDirectory.getPath());
        manager.setTransferListener(createRecordingListener());
        return manager;
    }

    private TransferListener createRecordingListener() {
        return new TransferListener() {
            public void conversionStarted(ImmutableList ids) {
                record("conversionStarted", ids);
            }

            public void audioUploadStarted(ImmutableList ids) {
                record("audioUploadStarted", ids);
            }

            public void reportUploadStarted(ImmutableList ids) {
                record("reportUploadStarted", ids);
            }

            public void ensureDictationStateExists(ImmutableList ids, boolean isAddendum, boolean linked, boolean force) {
                record("ensureDictationStateExists", ids);
            }

            public void audioUploadCompleted(ImmutableList ids) {
                record("audioUploadCompleted", ids);
            }

            public void reportUploadCompleted(ImmutableList ids) {
                record("reportUploadCompleted", ids);
            }

            public void saveDraftSaveStarted(ImmutableList ids) {
                record("saveDraftSaveStarted", ids);
            }

            public void saveDraftSaveCompleted(ImmutableList ids) {
                record("saveDraftSaveCompleted", ids);
            }

            public void error(ImmutableList ids, String message) {
                record("error", ids);
            }

            public void fatalError(ImmutableList ids, String message) {
                record("fatalError", ids);
            }

            private void record(String event, ImmutableList ids) {
                // A callback off the event thread throws here before logging its event, so the
                // event comparisons then fail.
                assertTrue(SwingUtilities.isEventDispatchThread());
                mEvents.add(event + " " + ids);
            }
        };
    }

    /**
     * Waits for the queued transfers, then for the listener calls they posted.
     */
    private static void drain(NoAudioTransferManager manager) throws Exception {
        // At most 100 tries 20 ms apart, about 2 s. The empty event-thread task that follows runs
        // only after every listener call already posted, because the event queue runs tasks in
        // order.
        for (int i = 0; i < 100 && !manager.getPendingItems().isEmpty(); i++) {
            Thread.sleep(20);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The transfer runs on its own threads: waits (up to 10 s) for what the test looks for. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Returns after about 10 s even if the condition never holds, leaving the assertions that
        // follow to fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void aDictationIsStoredConvertedAndFinishedOnThePacs() throws Exception {
        NoAudioTransferManager manager = createManager();
        // No audio bytes are given: the order is sent as a dictation without audio.
        manager.send(new UniversalWorkflowItemId("ACC1", "PID1"), (AudioBytes) null, false, false);
        drain(manager);

        ImmutableList ids = ImmutableList.of(new WorkflowItemId("ACC1", "PID1"));
        // The ids are the WorkflowItemId made from accession ACC1 and patient PID1. The
        // dictation-state callback comes both before and after the upload starts.
        assertEquals(List.of("conversionStarted " + ids, "ensureDictationStateExists " + ids,
                "audioUploadStarted " + ids, "ensureDictationStateExists " + ids, "audioUploadCompleted " + ids), mEvents);
        assertEquals(List.of(ids), mFinished);
        assertTrue(manager.getPendingItems().isEmpty());
        // Nothing is left on disk to queue again.
        assertEquals(0, manager.updateTransferQueues());
        manager.shutdown(1000);
    }

    @Test
    void aRefusedUploadStaysOnDiskAndIsRetried() throws Exception {
        NoAudioTransferManager manager = createManager();
        // The first finish call fails, so this send ends in an error with nothing finished.
        mRefusals = 1;
        manager.send(new UniversalWorkflowItemId("ACC2", "PID2"), (AudioBytes) null, false, false);
        ImmutableList ids = ImmutableList.of(new WorkflowItemId("ACC2", "PID2"));
        waitFor(() -> mEvents.contains("error " + ids));
        assertTrue(mEvents.contains("error " + ids));
        assertTrue(mFinished.isEmpty());

        // Restoring queues the one errored item again. It finishes this time because no refusals
        // are left.
        assertEquals(1, manager.restoreErrorItems());
        waitFor(() -> mEvents.contains("audioUploadCompleted " + ids));
        assertEquals(List.of(ids), mFinished);
        assertEquals("audioUploadCompleted " + ids, mEvents.get(mEvents.size() - 1));
        // A second restore finds no errored items.
        assertEquals(0, manager.restoreErrorItems());
        manager.shutdown(1000);
    }

    @Test
    void aDraftFinishedWhileTheDictationIsSentLeavesTheDictationPendingSoItIsSentOnce() throws Exception {
        // an earlier run left a refused dictation of the order on disk, and its draft
        NoAudioTransferManager earlier = createManager();
        mRefusals = 1;
        UniversalWorkflowItemId order = new UniversalWorkflowItemId("ACC3", "PID3");
        ImmutableList ids = ImmutableList.of(new WorkflowItemId("ACC3", "PID3"));
        earlier.send(order, (AudioBytes) null, false, false);
        waitFor(() -> mEvents.contains("error " + ids));
        // The draft is saved after the refused dictation, so the order's dictation and its draft
        // are both on disk when this manager shuts down.
        earlier.saveDraft(order, false, new Supplier() {
            public Object get() {
                return new WorklistDraftData("archive/zip", new byte[] {1});
            }

            public void cleanup() {
            }
        }, false);
        waitFor(() -> mEvents.contains("saveDraftSaveCompleted " + ids));
        earlier.shutdown(1000);

        // while the PACS holds another order's dictation, the transfers left on disk are queued
        mEvents.clear();
        // A semaphore with no permits makes the next finish call block, holding the ACC4 dictation
        // at the PACS.
        mPacsGate = new Semaphore(0);
        NoAudioTransferManager manager = createManager();
        ImmutableList other = ImmutableList.of(new WorkflowItemId("ACC4", "PID4"));
        manager.send(new UniversalWorkflowItemId("ACC4", "PID4"), (AudioBytes) null, false, false);
        // Waits until a transfer thread is blocked on the gate.
        waitFor(() -> mPacsGate.hasQueuedThreads());
        // Queues the two transfers left on disk, ACC3's dictation and its draft, while ACC4 is
        // held.
        assertEquals(2, manager.updateTransferQueues());
        // the draft's upload completes while the PACS holds the order's dictation
        mPacsGate.release();
        waitFor(() -> mEvents.contains("saveDraftSaveCompleted " + ids));
        assertTrue(mEvents.contains("saveDraftSaveCompleted " + ids));
        // Queues again after the draft finished. The still-pending ACC3 dictation must not end up
        // finished twice.
        manager.updateTransferQueues();
        // Ten permits, so no later finish call blocks.
        mPacsGate.release(10);
        drain(manager);
        // ACC4 finishes first, then ACC3 exactly once.
        assertEquals(List.of(other, ids), mFinished);
        manager.shutdown(1000);
    }
}
