package com.syrobex.worklist.integration;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the candidate patient IDs for one current patient, with their confidence levels and a
 * per-ID relevancy flag. Every method that checks the thread must run on the event dispatch
 * thread.
 */
public class CandidatePatientIdManager {
    /**
     * Interface for a listener that will be triggered whenever the candidate patient Ids have been
     * found.
     */
    public interface PatientIdListener {
        /**
         * Called whenever the candidate patient information has been set.
         */
        void candidatePatientIdsFound(CandidatePatientIdManager manager);
    }

    /**
     * Listener which will be called when one of the candidate patients changes it's relevancy status.
     */
    public interface CandidatePatientRelevancyListener {
        void candidatePatientRelevancyChanged(String patientId, boolean newRelevancyStatus);
    }

    private final String mCurrentPatientId;
    /**
     * Stays null until setPatients runs; the methods below use null to mean "not loaded yet".
     */
    private HashMap     mCandidatePatientIds = null;
    private PatientIdListener mListener = null;
    private Map<String, Boolean> mCandidatePatientRelevancyMap = new HashMap<String, Boolean>();
    /**
     * Listeners are held weakly and in insertion order. Adding the same listener twice gives two
     * entries, because each WeakReference is a new object.
     */
    private final Set<WeakReference<CandidatePatientRelevancyListener>> mWeakListeners = new LinkedHashSet<WeakReference<CandidatePatientRelevancyListener>>();

    /**
     * @param currentPatientId the current ID for this patient.
     */
    public CandidatePatientIdManager(String currentPatientId) {
        mCurrentPatientId = currentPatientId;
    }

    /**
     *  Set the candidate patient IDs into the manager.
     */
    public void setPatients(List candidatePatients) {
        EventQueueUtilities.ensureEventDispatcherThread();

        // Replaced wholesale, so IDs left out of a new list disappear. A duplicate ID keeps the
        // confidence of its last occurrence.
        mCandidatePatientIds = new HashMap();
        Iterator idsIter = candidatePatients.iterator();
        while (idsIter.hasNext()) {
            CandidatePatient candidate = (CandidatePatient)idsIter.next();
            mCandidatePatientIds.put(candidate.getPatientId(), candidate.getConfidenceLevel());

            // A new ID starts as not relevant; an ID already known keeps its relevancy flag.
            if (mCandidatePatientRelevancyMap.get(candidate.getPatientId()) == null) {
                mCandidatePatientRelevancyMap.put(candidate.getPatientId(), false);
            }
        }

        // Remove any old IDs that are not here anymore
        for (Iterator iter = mCandidatePatientRelevancyMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry idRelevancy = (Map.Entry)iter.next();
            if (!mCandidatePatientIds.containsKey(idRelevancy.getKey())) {
                iter.remove();
            }
        }

        if (mListener != null) {
            mListener.candidatePatientIdsFound(this);
        }
    }

    /**
     *  Set a Patient Id Initialization listener that will be called once the patient ID
     *  List as been fully loaded.
     */
    public void setListener(PatientIdListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mListener = listener;
    }

    /**
     *  @return The set of candidate patient Ids and null if they haven't been retrieved yet.
     */
    public Set getCandidatePatientIds() {
        // Returns a copy, so changes by callers do not reach the manager.
        return mCandidatePatientIds == null ? null : new HashSet(mCandidatePatientIds.keySet());
    }

    /**
     *  @return The current patient Id - NOT the same as the current candidate patient.
     */
    public String getCurrentPatientId() {
        return mCurrentPatientId;
    }

    /**
     *  @return The "confidence" level of the patient specified or null if they are not a known
     *  candidate patient.
     */
    public Double getPatientConfidenceLevel(String patientId) {
        if (mCandidatePatientIds == null) {
            return null;
        }

        return (Double)mCandidatePatientIds.get(patientId);
    }

    /** @return true if this patient ID is relevant, false is not. */
    public boolean isCandidatePatientRelevant(String patientId) {
        EventQueueUtilities.ensureEventDispatcherThread();

        // The current patient is always relevant, even before the candidates are loaded.
        if (patientId.equals(mCurrentPatientId)) {
            return true;
        }

        if (mCandidatePatientIds == null) {
            throw new IllegalStateException("Can't get the candidate patient relevency before the " +
                                             "list of candidate patient ids has been initialized.");
        }

        // An ID that is not a candidate is reported as not relevant.
        if (!mCandidatePatientRelevancyMap.containsKey(patientId)) {
            return false;
        }
        return mCandidatePatientRelevancyMap.get(patientId);
    }

    /**
     * Set the patient ID relevant (meaning it belongs to This Patient) or irrelevant (it doesn't).
     * This will fire an event to all listeners about the change of status.  */

    public void setCandidatePatientRelevant(String patientId, boolean isRelevant) {
        EventQueueUtilities.ensureEventDispatcherThread();

        if (mCandidatePatientIds == null) {
            throw new IllegalStateException("Can't set the candidate patient relevency before the " +
                                             "list of candidate patient ids has been initialized.");
        }

        // This does not check that patientId is a candidate, so an unknown ID can be added here
        // until the next setPatients call.
        mCandidatePatientRelevancyMap.put(patientId, isRelevant);

        removeDeadListeners();

        DebugManager.getDefault().printTrace("Firing Candidate Patient relevancy change: ID = " +
                patientId + " relevant = " + isRelevant);

        // Loops over a copy, so a listener may add or remove listeners during the callback.
        for (WeakReference<CandidatePatientRelevancyListener> weakListener : new ArrayList<WeakReference<CandidatePatientRelevancyListener>>(mWeakListeners)) {
            CandidatePatientRelevancyListener listener = weakListener.get();
            // Considering all listeners for patient ID changes.
            if (listener != null) {
                listener.candidatePatientRelevancyChanged(patientId, isRelevant);
            }
        }
    }

    public void addListener(CandidatePatientRelevancyListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Only a weak reference is kept, so the caller must hold its own strong reference or the
        // listener may be collected and stop getting events.
        mWeakListeners.add(new WeakReference<CandidatePatientRelevancyListener>(listener));
    }

    public void removeListener(CandidatePatientRelevancyListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        for (Iterator<WeakReference<CandidatePatientRelevancyListener>> weakIter = mWeakListeners.iterator(); weakIter.hasNext();) {
            WeakReference<CandidatePatientRelevancyListener> weakListener = weakIter.next();
            CandidatePatientRelevancyListener actualListener = weakListener.get();
            if (actualListener == null) {
                weakIter.remove();
                continue;
            }
            // Matches by identity; every entry for the same listener is removed, and cleared
            // references are pruned along the way.
            if (listener == actualListener) {
                weakIter.remove();
            }
        }
    }

    // Once CandidatePatientRelevancyListener will be fully garbage-collected, its associated weak reference will be removed from mWeakListeners.
    private void removeDeadListeners() {
        for (Iterator<WeakReference<CandidatePatientRelevancyListener>> weakIter = mWeakListeners.iterator(); weakIter.hasNext();) {
            WeakReference<CandidatePatientRelevancyListener> weakListener = weakIter.next();
            CandidatePatientRelevancyListener actualListener = weakListener.get();
            // A cleared reference means the listener was collected without being removed; this is
            // logged as an error and the entry dropped.
            if (actualListener == null) {
                String errorMessage = "There is some code not removing their listener: " +
                        "CandidatePatientRelevancyListener" + " from " +
                        "CandidatePatientIdManager" + ". This is not the best practice." +
                        " You should not rely on the " + "WeakReference" +
                        "s and the garbage collector.";
                DebugUtilities.printError(errorMessage);
                weakIter.remove();
            }
        }
    }
}
