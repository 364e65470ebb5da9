package com.syrobex.rwl.dictation;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dictation.transfermanager.TransferListener;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.WorklistErrorList;

import java.util.Iterator;
import java.util.Map;

/**
 * This is a transfer listener that maintains a map of {@link WorkflowItemId}s that we're trying to
 * upload, to their {@link DictationState}. This listener maps all the WorkflowItemIds in a
 * {@link UniversalWorkflowItemId} with the given instance of {@link DictationState}. When the
 * upload completes, it uses the {@link ImmutableList} of {@link WorkflowItemId}s in the
 * {@link UploadOperation} to look up the {@link DictationState} and notifies that instance that the
 * upload has completed.
 */
public class TransferManagerListener implements TransferListener {

    private final DefaultDictationState.DictationLockManagerFactory mDictationLockManagerFactory;
    private final DefaultDictationState.AddendumControllerFactory mAddendumControllerFactory;
    private final DictationStateCache mDictationStateCache;

    // Components.
    private final LocalOrderStateTracker mLocalOrderStateTracker;
    private final WorklistErrorList mErrorList;

    public TransferManagerListener(LocalOrderStateTracker localOrderStateTracker,
            DefaultDictationState.DictationLockManagerFactory dictationLockManagerFactory,
            DefaultDictationState.AddendumControllerFactory addendumControllerFactory, WorklistErrorList errorList,
            boolean multiStudy) {
        mLocalOrderStateTracker = localOrderStateTracker;
        mDictationLockManagerFactory = dictationLockManagerFactory;
        mAddendumControllerFactory = addendumControllerFactory;
        mErrorList = errorList;

        // Multi-study keys the whole set as one entry; single-study keys each id separately so
        // per-study completions can be matched.
        mDictationStateCache = multiStudy ? new DictationStateCache() {

            private final Map mDictationStatesCache = Maps.newHashMap();

            public void addDictationState(ImmutableSet workflowItemIds, DictationState dictationState) {
                // The first state registered for a set wins; a different state for the same set is
                // logged and dropped. Re-adding the same state is a no-op.
                if (mDictationStatesCache.containsKey(workflowItemIds)
                        && mDictationStatesCache.get(workflowItemIds) != dictationState) {
                    DebugUtilities
                            .printWarning("TransferManagerListener: detected a new dictation state for this collection"
                                    + " of WorklistItemIds. Skipping dictation state because it already exists for "
                                            + workflowItemIds);
                } else {
                    mDictationStatesCache.put(workflowItemIds, dictationState);
                }
            }

            public DictationState removeDictationState(ImmutableSet workflowItemIds) {
                // Looked up by set equality, so callers must pass exactly the set used when
                // adding, for example all ids of the universal item.
                return (DictationState) mDictationStatesCache.remove(workflowItemIds);
            }

            public DictationState getDictationState(ImmutableSet workflowItemIds) {
                return (DictationState) mDictationStatesCache.get(workflowItemIds);
            }
        } : new DictationStateCache() {
            // If this is a single study dictation, the following map maps single
            // WorkflowItemIds to a DictationState.
            // We are keeping a mapping of a WorkflowItemId to a complex object of both the
            // ImmutableSet of WorkflowItemIds as well as the DictationState. This is because we
            // are assuming that there may be two simultaneous studies draft saved in the same
            // patient being uploaded at the same time. If this is the case, the first draft save
            // that has completed and is being removed from the DictationStatesCache should still
            // be removed, however we don't want to stop the 2nd draft that is still completing.
            // The DictationState is therefore only returned on removal once none of the
            // WorkflowItemIds in its set remain in the cache.
            private final Map mDictationStatesCache = Maps.newHashMap();
            // Message for the single-study precondition checks below.
            private static final String EXPECTED_SIZE_OF_ONE = "workflowItemIds must of of size 1.";

            // Every id of one added set shares this instance, so exists() can check the sibling
            // ids.
            private final class WiiAndDictationState {
                public final ImmutableSet mSetOfWii;
                public final DictationState mDictationState;

                WiiAndDictationState(ImmutableSet setOfWii, DictationState dictationState) {
                    mSetOfWii = setOfWii;
                    mDictationState = dictationState;
                }
            }

            public void addDictationState(ImmutableSet workflowItemIds, DictationState dictationState) {
                WiiAndDictationState wiiAndState = new WiiAndDictationState(workflowItemIds, dictationState);
                for (Iterator iter = workflowItemIds.iterator(); iter.hasNext();) {
                    final WorkflowItemId workflowItemId = (WorkflowItemId) iter.next();
                    // Skipping is per id: in a set {A, B} where only A is taken by another state,
                    // B is still mapped to the new state.
                    if (mDictationStatesCache.containsKey(workflowItemId)
                            && mDictationStatesCache.get(workflowItemId) != dictationState) {
                        DebugUtilities
                                .printWarning("TransferManagerListener: detected a new dictation state for this "
                                        + "collection of WorkflowItemIds. Skipping dictation state because it already "
                                                + "exists for " + workflowItemId + " of set: " + workflowItemIds);
                    } else {
                        mDictationStatesCache.put(workflowItemId, wiiAndState);
                    }
                }
            }

            public DictationState removeDictationState(ImmutableSet workflowItemIds) {
                // Single-study callers report one study at a time; any other size throws
                // IllegalArgumentException.
                Preconditions.checkArgument(workflowItemIds.size() == 1, EXPECTED_SIZE_OF_ONE);
                WiiAndDictationState wiiAndState = (WiiAndDictationState) mDictationStatesCache.remove(workflowItemIds
                        .iterator().next());
                if (wiiAndState == null) {
                    return null;
                }
                // The state is returned only when the last id of its set leaves the cache. For
                // example, with {A, B}, removing A returns null and removing B then returns the
                // state.
                if (!exists(wiiAndState.mSetOfWii)) {
                    return wiiAndState.mDictationState;
                }

                return null;
            }

            /**
             * Check to see if any of the WiiAndDictationState's set of WorkflowItemIds still exist
             * in the DictationStatesCache. Since all WiiAndDictationState objects in the same
             * paitent will be referencing the same set of WorkflowItemIds in the paitent, this will
             * implicitly check for any currently uploading study.
             */
            private boolean exists(ImmutableSet wiiAndDsImplcitWiiSet) {
                for (Iterator iter2 = wiiAndDsImplcitWiiSet.iterator(); iter2.hasNext();) {
                    WorkflowItemId orderIdBeingRemoved = (WorkflowItemId) iter2.next();
                    if (mDictationStatesCache.containsKey(orderIdBeingRemoved)) {
                        return true;
                    }
                }
                return false;
            }

            public DictationState getDictationState(ImmutableSet workflowItemIds) {
                // Same one-element rule as removal; only the single id is looked up.
                Preconditions.checkArgument(workflowItemIds.size() == 1, EXPECTED_SIZE_OF_ONE);
                WorkflowItemId workflowItemId = (WorkflowItemId) workflowItemIds.iterator().next();
                Preconditions.checkNotNull(workflowItemId);
                WiiAndDictationState wiiAndState = (WiiAndDictationState) mDictationStatesCache.get(workflowItemId);
                if (wiiAndState == null) {
                    return null;
                }
                return wiiAndState.mDictationState;
            }
        };
    }

    public void conversionStarted(ImmutableList workflowItemIds) {
        DebugUtilities.printTrace("Conversion started for " + workflowItemIds);
    }

    public void audioUploadStarted(ImmutableList workflowItemIds) {
        DebugUtilities.printTrace("Uploading audio for " + workflowItemIds);
    }

    public void reportUploadStarted(ImmutableList workflowItemIds) {
        DebugUtilities.printTrace("Sending report for " + workflowItemIds);
    }

    public void saveDraftSaveStarted(ImmutableList workflowItemIds) {
        DebugUtilities.printTrace("Saving draft for " + workflowItemIds);
    }

    public void audioUploadCompleted(ImmutableList workflowItemIds) {
        // Audio and report completions move the state to done; draft completion moves it to
        // long-term parked.
        transitionToDone(workflowItemIds, UploadType.AUDIO);
    }

    public void reportUploadCompleted(ImmutableList workflowItemIds) {
        transitionToDone(workflowItemIds, UploadType.REPORT);
    }

    public void saveDraftSaveCompleted(ImmutableList workflowItemIds) {
        transitionToDone(workflowItemIds, UploadType.DRAFT);
    }

    public void error(ImmutableList workflowItemIds, String errorMessage) {
        // Recoverable errors are listed silently and the dictation state is kept.
        displayError(errorMessage, true);
    }

    public void fatalError(ImmutableList workflowItemIds, String errorMessage) {
        // Fatal errors are shown and cancel the state, but only once the cache yields it; in
        // single-study mode that happens after the last sibling id is removed.
        displayError(errorMessage, false);
        DictationState dictationState = mDictationStateCache.removeDictationState(ImmutableSet
                .copyOf(workflowItemIds));
        if (dictationState != null) {
            dictationState.cancel();
        }
    }

    public void addDictationState(UniversalWorkflowItemId universalWorkflowItemId, DictationState dictationState) {
        // All ids inside the universal id are keyed together, so a later completion for any of
        // them can find this state.
        ImmutableSet workflowItemIds = ImmutableSet.copyOf(WorklistOrderUtils
                .extractAllWorkflowItemIdsAsList(universalWorkflowItemId));
        mDictationStateCache.addDictationState(workflowItemIds, dictationState);
    }

    private void transitionToDone(ImmutableList workflowItemIds, UploadType type) {
        DictationState dictationState = mDictationStateCache.removeDictationState(ImmutableSet
                .copyOf(workflowItemIds));
        // Null means the ids are unknown or sibling studies are still pending; only the trace
        // message is logged.
        if (dictationState != null) {
            switch (type) {
            case AUDIO:
            case REPORT:
                dictationState.transitionToDone();
                break;
            case DRAFT:
                dictationState.transitionToLongTermParked();
                break;
            // Unreachable with the current three constants; it guards against a constant being
            // added later.
            default:
                throw new IllegalArgumentException("Unknown upload type: " + type);
            }
        }
        DebugUtilities.printTrace(type + " upload successful for " + workflowItemIds);

    }

    /**
     * Rebuilds a state for uploads that have no state yet, for example pending transfers, so their
     * completion callbacks have a target.
     */
    public void ensureDictationStateExists(ImmutableList workflowItemIds, boolean autoDictate,
            boolean takeDictationLock, boolean useDraft) {
        EventQueueUtilities.ensureEventDispatcherThread();
        ImmutableSet workflowItemIdsSet = ImmutableSet.copyOf(workflowItemIds);
        DictationState dictationState = mDictationStateCache.getDictationState(workflowItemIdsSet);
        // An existing state is kept as is, and the flags are ignored in that case.
        if (dictationState != null) {
            return;
        }

        final UniversalWorkflowItemId universalItemId = WorklistOrderUtils
                .createUniversalItemIdFromScratch(workflowItemIds);
        DictationState newState = new DefaultDictationState(universalItemId, mLocalOrderStateTracker,
                mDictationLockManagerFactory, mAddendumControllerFactory, takeDictationLock);
        // Transferring resumes before registration; a completion arriving in between would find no
        // state.
        newState.resumeTransferring(autoDictate, useDraft);
        addDictationState(universalItemId, newState);
    }

    private void displayError(String message, boolean isError) {
        DebugUtilities.printError(message);
        // The error list is optional; without it, errors are only logged.
        if (mErrorList != null) {
            if (isError) {
                // Recoverable errors are added silently, while fatal ones are added with the
                // normal, non-silent add.
                mErrorList.addSilently(message);
            } else {
                mErrorList.add(message);
            }
        }
    }

    /**
     * Cache of the {@link DictationState}s keyed by sets of {@link WorkflowItemId}s.
     */
    public interface DictationStateCache {

        public abstract void addDictationState(ImmutableSet workflowItemIdsSet, DictationState dictationState);

        public abstract DictationState removeDictationState(ImmutableSet workflowItemIdsSet);

        public abstract DictationState getDictationState(ImmutableSet workflowItemIdsSet);

    }

    public enum UploadType {
        /**
         * Display strings appear in the trace message of transitionToDone.
         */
        AUDIO("Audio"), REPORT("Report"), DRAFT("Draft");

        private final String mDisplayString;

        private UploadType(String displayString) {
            mDisplayString = displayString;
        }

        public String toString() {
            return mDisplayString;
        }
    }
}
