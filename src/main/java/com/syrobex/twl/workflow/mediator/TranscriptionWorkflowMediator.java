/*
 * Keeps the opened items in an insertion-ordered map keyed by an id that compares by dictation.
 * Opening an item collects one listener from each registered module and makes the item current.
 * Later calls (current, background, refresh, close) are passed to that item's listeners. At most
 * one item is current at a time, tracked in mCurrentItemId. A locker must be set before
 * openAndAcquireLock. Closing cancels the lock and clears the local state only for items opened
 * with the lock and closed by discarding. Saving through a finisher leaves the lock alone and
 * marks the item DONE.
 */
package com.syrobex.twl.workflow.mediator;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.twl.localstate.LocalTranscriptionState;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Coordinates the transcription modules for every opened item: each module gets a listener per
 * item, and the mediator tells them which item is current, backgrounded, refreshed or closed. An
 * item opened with its lock is TRANSCRIBING locally; finishing it makes it DONE, discarding it
 * gives the lock back and forgets the local state.
 */
public class TranscriptionWorkflowMediator implements TranscriptionControl {

	/**
	 * Receives TRANSCRIBING when a lock is taken, DONE after a successful save, and null when a
	 * lock-held item is discarded.
	 */
	private final LocalTranscriptionStateTracker mLocalStateTracker;
	private final TranscriptionWorkflowMediatorConfirmationDialog mConfirmationDialog;
	private final List mTranscriptionModules = new ArrayList();
	/** Opened items by their id, in opening order. */
	private final Map mOpenedItems = new LinkedHashMap();
	/**
	 * Needed only for items opened with a lock. Those exist only through openAndAcquireLock, which
	 * checks this field first.
	 */
	private Locker mLocker;
	/**
	 * Null when no opened item is current, for example after the current one is backgrounded or
	 * closed.
	 */
	private UniversalTranscriptionItemId mCurrentItemId;

	public TranscriptionWorkflowMediator(LocalTranscriptionStateTracker localStateTracker,
			TranscriptionWorkflowMediatorConfirmationDialog confirmationDialog) {
		mLocalStateTracker = localStateTracker;
		mConfirmationDialog = confirmationDialog;
	}

	public void setLocker(Locker locker) {
		mLocker = locker;
	}

	/**
	 * Modules hear about items opened after they are added, in the order they were added.
	 */
	public void addTranscriptionModule(TranscriptionModule module) {
		mTranscriptionModules.add(module);
	}

	public UniversalTranscriptionItemId open(TranscriptionistWorklistItem item) {
		return open(item, false);
	}

	/**
	 * The lock is taken before anything opens, so a refused lock opens nothing.
	 */
	public UniversalTranscriptionItemId openAndAcquireLock(TranscriptionistWorklistItem item)
			throws IllegalStateException, ServiceException {
		// If the item is already open with its lock, it is only brought to the front; no second
		// lock is requested.
		UniversalTranscriptionItemId openedId = findOpenedItem(item.getDictationId());
		if (openedId != null && ((OpenedItem) mOpenedItems.get(openedId)).mLockAcquired) {
			makeCurrent(openedId);
			return openedId;
		}
		if (mLocker == null) {
			throw new IllegalStateException("No locker has been set.");
		}
		// If this throws, nothing has changed yet: the local state is still unset and any
		// read-only copy of the item is still open.
		mLocker.acquireLock(item);
		mLocalStateTracker.setLocalState(item.getDictationId(), LocalTranscriptionState.TRANSCRIBING);
		if (openedId != null) {
			// A copy opened without the lock is closed and reopened so that every module gets
			// listeners created with lockAcquired true. Because that copy holds no lock, closing
			// it neither cancels a lock nor clears the TRANSCRIBING state just set.
			closeAndDiscard(openedId);
		}
		return open(item, true);
	}

	private UniversalTranscriptionItemId open(TranscriptionistWorklistItem item, boolean lockAcquired) {
		// A repeated open of the same dictation returns the existing id and its listeners. The
		// lockAcquired argument is then ignored.
		UniversalTranscriptionItemId openedId = findOpenedItem(item.getDictationId());
		if (openedId != null) {
			makeCurrent(openedId);
			return openedId;
		}
		// The id compares by dictation, so reopening dictation D later yields an id equal to the
		// earlier one for D.
		UniversalTranscriptionItemId itemId = new DefaultUniversalTranscriptionItemId(item.getDictationId());
		OpenedItem openedItem = new OpenedItem(item, lockAcquired);
		mOpenedItems.put(itemId, openedItem);
		for (Iterator it = mTranscriptionModules.iterator(); it.hasNext();) {
			// Listeners are stored in module order, one per module registered at this point.
			// Modules added later never get a listener for this item.
			openedItem.mListeners.add(((TranscriptionModule) it.next()).flagAsOpened(itemId, item, lockAcquired));
		}
		makeCurrent(itemId);
		return itemId;
	}

	/**
	 * The previous current item is backgrounded first.
	 */
	public boolean makeCurrent(UniversalTranscriptionItemId itemId) {
		OpenedItem openedItem = (OpenedItem) mOpenedItems.get(itemId);
		if (openedItem == null) {
			return false;
		}
		// Listeners hear markedAsCurrent only when the current item actually changes. The step
		// that follows runs even when the item is already current.
		if (!itemId.equals(mCurrentItemId)) {
			if (mCurrentItemId != null) {
				// background clears mCurrentItemId, and the next line sets it to the new item.
				background(mCurrentItemId);
			}
			mCurrentItemId = itemId;
			for (Iterator it = openedItem.mListeners.iterator(); it.hasNext();) {
				((TranscriptionWorkflowListener) it.next()).markedAsCurrent();
			}
		}
		for (Iterator it = openedItem.mListeners.iterator(); it.hasNext();) {
			((TranscriptionWorkflowListener) it.next()).toFront();
		}
		return true;
	}

	public boolean background(UniversalTranscriptionItemId itemId) {
		OpenedItem openedItem = (OpenedItem) mOpenedItems.get(itemId);
		if (openedItem == null) {
			return false;
		}
		// The item stays open; it only stops being current.
		if (itemId.equals(mCurrentItemId)) {
			mCurrentItemId = null;
		}
		for (Iterator it = openedItem.mListeners.iterator(); it.hasNext();) {
			((TranscriptionWorkflowListener) it.next()).itemBackgrounded();
		}
		return true;
	}

	/**
	 * The finisher saves the transcription and gives the lock back; only when it succeeds is the
	 * item closed, DONE locally.
	 */
	public boolean saveAllAndClose(UniversalTranscriptionItemId itemId, ItemFinisher finisher) {
		OpenedItem openedItem = (OpenedItem) mOpenedItems.get(itemId);
		// The finisher runs only for an opened item. When it returns false, the item, its lock and
		// its local state stay as they were.
		if (openedItem == null || !finisher.finish()) {
			return false;
		}
		mLocalStateTracker.setLocalState(openedItem.mItem.getDictationId(), LocalTranscriptionState.DONE);
		// The finisher has already given the lock back, so close must not cancel it. Keeping the
		// lock alone also keeps the DONE state just set.
		close(itemId, TranscriptionWorkflowMediatorExpectedItemState.LOCK_HAS_ALREADY_BEEN_RELEASED);
		return true;
	}

	/**
	 * Asks the user first when a module reports unsaved changes; a refusal keeps the item open.
	 */
	public boolean confirmAndClose(UniversalTranscriptionItemId itemId) {
		OpenedItem openedItem = (OpenedItem) mOpenedItems.get(itemId);
		if (openedItem == null) {
			return false;
		}
		List changedItems = collectChangedItems(openedItem);
		// With no reported changes the dialog is skipped and the item closes directly, cancelling
		// a held lock.
		if (!changedItems.isEmpty() && !mConfirmationDialog.displayClosingDialog(changedItems)) {
			return false;
		}
		close(itemId, TranscriptionWorkflowMediatorExpectedItemState.CANCEL_LOCK_IF_ACQUIRED);
		return true;
	}

	public void refreshItem(UniversalTranscriptionItemId itemId, TranscriptionistWorklistItem updatedItem) {
		OpenedItem openedItem = (OpenedItem) mOpenedItems.get(itemId);
		if (openedItem == null) {
			return;
		}
		// The map key stays the id created at opening. findOpenedItem matches on the dictation id
		// of this new item.
		openedItem.mItem = updatedItem;
		for (Iterator it = openedItem.mListeners.iterator(); it.hasNext();) {
			((TranscriptionWorkflowListener) it.next()).itemRefreshed(updatedItem);
		}
	}

	public void closeAndDiscard(UniversalTranscriptionItemId itemId) {
		close(itemId, TranscriptionWorkflowMediatorExpectedItemState.CANCEL_LOCK_IF_ACQUIRED);
	}

	/**
	 * Discards every opened item, for example when the session closes.
	 */
	public void closeAll() {
		// Iterates over a copy of the keys, because each closeAndDiscard removes an entry.
		// Iterating the live key set would throw ConcurrentModificationException.
		for (Iterator it = new ArrayList(mOpenedItems.keySet()).iterator(); it.hasNext();) {
			closeAndDiscard((UniversalTranscriptionItemId) it.next());
		}
	}

	/**
	 * What the modules of every opened item report before closing, each with its own commands.
	 */
	public List collectAllClosingMetadata() {
		List closingMetadata = new ArrayList();
		// Items follow their opening order, because the map is a LinkedHashMap.
		for (Iterator it = mOpenedItems.values().iterator(); it.hasNext();) {
			closingMetadata.addAll(collectChangedItems((OpenedItem) it.next()));
		}
		return closingMetadata;
	}

	private static List collectChangedItems(OpenedItem openedItem) {
		List changedItems = new ArrayList();
		for (Iterator it = openedItem.mListeners.iterator(); it.hasNext();) {
			changedItems.addAll(((TranscriptionWorkflowListener) it.next()).confirmItemClosing());
		}
		return changedItems;
	}

	private void close(UniversalTranscriptionItemId itemId, TranscriptionWorkflowMediatorExpectedItemState expectedState) {
		// Removing the item first means that a call for it made from a listener's closed finds
		// nothing and returns.
		OpenedItem openedItem = (OpenedItem) mOpenedItems.remove(itemId);
		if (openedItem == null) {
			return;
		}
		if (itemId.equals(mCurrentItemId)) {
			mCurrentItemId = null;
		}
		for (Iterator it = openedItem.mListeners.iterator(); it.hasNext();) {
			((TranscriptionWorkflowListener) it.next()).closed();
		}
		// Lock-held items closed with any other state keep their lock and local state untouched.
		if (expectedState == TranscriptionWorkflowMediatorExpectedItemState.CANCEL_LOCK_IF_ACQUIRED
				&& openedItem.mLockAcquired) {
			mLocker.cancelLock(openedItem.mItem.getDictationId());
			mLocalStateTracker.setLocalState(openedItem.mItem.getDictationId(), null);
		}
	}

	/**
	 * Linear scan over the opened items. Returns null when none holds this dictation.
	 */
	private UniversalTranscriptionItemId findOpenedItem(TranscriptionistItemId dictationId) {
		for (Iterator it = mOpenedItems.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((OpenedItem) entry.getValue()).mItem.getDictationId().equals(dictationId)) {
				return (UniversalTranscriptionItemId) entry.getKey();
			}
		}
		return null;
	}

	private static final class OpenedItem {
		/**
		 * Not final: refreshItem replaces it with the updated item.
		 */
		private TranscriptionistWorklistItem mItem;
		/**
		 * Fixed at opening. An item that gains its lock later is closed and reopened, not changed
		 * in place.
		 */
		private final boolean mLockAcquired;
		private final List mListeners = new ArrayList();

		OpenedItem(TranscriptionistWorklistItem item, boolean lockAcquired) {
			mItem = item;
			mLockAcquired = lockAcquired;
		}
	}

	/**
	 * Identifies an opened item by its dictation.
	 */
	private static final class DefaultUniversalTranscriptionItemId implements UniversalTranscriptionItemId {
		/**
		 * equals and hashCode both use only this id, so ids built separately for the same
		 * dictation find the same map entry.
		 */
		private final TranscriptionistItemId mDictationId;

		DefaultUniversalTranscriptionItemId(TranscriptionistItemId dictationId) {
			mDictationId = dictationId;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof DefaultUniversalTranscriptionItemId
					&& mDictationId.equals(((DefaultUniversalTranscriptionItemId) o).mDictationId);
		}

		@Override
		public int hashCode() {
			return mDictationId.hashCode();
		}

		@Override
		public String toString() {
			return String.valueOf(mDictationId);
		}
	}
}
