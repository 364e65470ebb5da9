/*
 * Keeps at most one item id as the current dictation owner and tells every registered listener
 * when it changes. setThirdPartyOwnership stores the owner, fires acquired events and highlights
 * that order. releaseControl clears the owner, removes the highlight and fires released events,
 * but only when the given id is the owner. The owner field and listener map are shared state, and
 * every method except getOwner checks that it runs on the event dispatch thread.
 */
package com.syrobex.rwl.dictation;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.workflow.patientrecord.MelvaVoPatientRecordSystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is just an event dispatching mediator class for dictation.
 *
 * It doesn't handle the dictation lock.
 *
 * It also highlights the selected order.
 */
public class ThirdPartyDictationMediator {
    // Maps item ids to their listeners
    private final Map mListeners = new HashMap();
    /**
     * Receives highlight requests; passing null clears the highlight.
     */
    private final PatientRecordSystemInterface mPatientRecordSystem;

    /**
     * Null means no item owns dictation.
     */
    private UniversalWorkflowItemId mOwnerUniversalItemId;

    public ThirdPartyDictationMediator(MelvaVoPatientRecordSystem systemInterface) {
        // Wraps the concrete record system in the interface, so the second constructor does all
        // setup.
        this(new PatientRecordSystemInterface() {
            public void highlightOrder(UniversalWorkflowItemId orderId) {
                systemInterface.highlightOrder(orderId);
            }
        });
    }

    public ThirdPartyDictationMediator(PatientRecordSystemInterface systemInterface) {
        mPatientRecordSystem = systemInterface;
        mOwnerUniversalItemId = null;
    }

    /**
     * Sets the owner for ThirdPartyDictation, notifies the listeners and highlights the order.
     */
    public boolean setThirdPartyOwnership(UniversalWorkflowItemId universalItemId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Replaces any existing owner without firing a released event for the previous one.
        mOwnerUniversalItemId = universalItemId;
        fireOwnershipAcquired(universalItemId);
        highlightOrder(universalItemId);
        // Compares after the listeners have run, because a listener callback can change the owner.
        return mOwnerUniversalItemId.equals(universalItemId);
    }

    public void release(UniversalWorkflowItemId universalItemId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The listener is removed before releasing, so this item's own listener gets no released
        // event.
        mListeners.remove(universalItemId);
        releaseControl(universalItemId);
    }

    public void releaseControl(UniversalWorkflowItemId universalItemId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (isOwnershipAvailable()) {
            return;
        }
        // A release from a non-owner is ignored, e.g. owner A with releaseControl(B) keeps A.
        if (!mOwnerUniversalItemId.equals(universalItemId)) {
            return;
        }

        // The owner is cleared before the highlight is removed and listeners run, so callbacks
        // already see ownership as available.
        mOwnerUniversalItemId = null;
        highlightOrder(null);
        fireDictationOwnershipReleased(universalItemId);
    }

    /**
     * Registers a listener for the given item id.
     */
    public void setListener(ThirdPartyDictationListener listener, UniversalWorkflowItemId universalItemId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // One listener per id; registering again for the same id replaces the earlier listener.
        mListeners.put(universalItemId, listener);
    }

    public boolean isOwnershipAvailable() {
        EventQueueUtilities.ensureEventDispatcherThread();
        return mOwnerUniversalItemId == null;
    }

    public boolean isThirdPartyOwner(UniversalWorkflowItemId universalItemId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (isOwnershipAvailable()) {
            return false;
        }

        return mOwnerUniversalItemId.equals(universalItemId);
    }

    /**
     * Unlike the other methods, this does not check which thread calls it.
     */
    public final UniversalWorkflowItemId getOwner() {
        return mOwnerUniversalItemId;
    }

    private void highlightOrder(UniversalWorkflowItemId universalItemId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mPatientRecordSystem.highlightOrder(universalItemId);
    }

    private void fireDictationOwnershipReleased(UniversalWorkflowItemId universalItemId) {
        // Every registered listener is told, not only the listener of the released item.
        for (ThirdPartyDictationListener listener : (Collection<ThirdPartyDictationListener>) mListeners.values()) {
            listener.ownershipReleased(universalItemId);
        }
    }

    private void fireOwnershipAcquired(UniversalWorkflowItemId universalItemId) {
        for (ThirdPartyDictationListener listener : (Collection<ThirdPartyDictationListener>) mListeners.values()) {
            listener.ownershipAcquired(universalItemId);
        }
    }

    public interface PatientRecordSystemInterface {

        /**
         * No-op implementation that ignores highlight requests.
         */
        public static final PatientRecordSystemInterface NULL_INSTANCE = new PatientRecordSystemInterface() {
            public void highlightOrder(UniversalWorkflowItemId orderId) {
                // ignore
            }
        };

        /**
         * Show the specified order as the selected one.
         */
        void highlightOrder(UniversalWorkflowItemId orderId);
    }
}
