package com.syrobex.lib.desktoputilities.audio;

import GuiUtilities.Event.EventQueueUtilities;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.map.ReferenceMap;

/**
 * Keeps streamer states associated with keys; at most one of them is active,
 * the others are parked.
 */
public abstract class StreamerStateManager {

    private static DefaultStateManager mStreamerStateManager;

    /**
     * @return the streamer state manager
     */
    @Deprecated
    public static synchronized StreamerStateManager getDefaultStreamerStateManager() {
        // Lazily created under the class lock; reset() discards it, so callers may see a new
        // instance after a reset.
        if (mStreamerStateManager == null) {
            mStreamerStateManager = new DefaultStateManager();
        }

        return mStreamerStateManager;
    }

    /** Resets the static manager if possible */
    public static synchronized void reset() {
        if (mStreamerStateManager != null) {
            // Closes every registered state before the instance is dropped.
            mStreamerStateManager.close();
        }

        mStreamerStateManager = null;
    }

    /**
     * Returns the active StreamerState wrt to the default streamer state
     * manager.
     *
     * @return the active state
     */
    public abstract StreamerState getActiveStreamerState();

    /**
     * Returns the active key of the active StreamerState. Null is considered a
     * valid key.
     *
     * @return the active key. A null key means there is no active key.
     */
    public abstract Object getActiveKey();

    /**
     * Invokes a particular block of code with a lock on this object
     *
     * @param task
     *            the task to invoke
     */
    public abstract void invokeWithLock(Runnable task);

    /**
     * Stops all sound activity for the given object
     *
     * @param key
     *            the key to a streamer state whose activity we'd like to stop
     */
    public abstract void parkOrder(Object key);

    /**
     * Replaces the existing key (if there is one) and associates a StreamerState
     * with that key. The new StreamerState will be parked if it's not active.
     *
     * @param key
     *            the key to replace
     * @param streamerState
     *            the new streamer state
     * @return the old StreamerState or null if one didn't exist before
     */
    public abstract StreamerState replace(Object key, StreamerState streamerState);

    /**
     * Makes the streamer state associated with a given key active, all others
     * are made parked if not already parked
     *
     * @param key
     *            the key to find the StreamerState to make active
     * @param recordable
     *            tells whether we want the active streamer to be recordable.
     */
    public abstract void makeActive(Object key, boolean recordable);

    /**
     * Returns true if there exists an associated StreamerState with the given
     * key
     *
     * @return true if there exists an associated StreamerState with the given
     *         key
     */
    public abstract boolean hasStreamerState(Object key);

    /**
     * Retrieves the streamer state in question NOTE: Unlike other methods, this
     * method is never guaranteed to only be run on the event dispatcher thread
     * and is thread-safe.
     *
     * @param key
     *            the key of the streamer state to retrieve
     *
     * @return the StreamerState associated with the given key, null if it does
     *         not exist
     */
    public abstract StreamerState getStreamerState(Object key);

    /**
     * Adds a key to a streamer state that must NOT have been added before into
     * this state manager
     *
     * NOTE: Unlike other methods, this method is guaranteed to only be run on
     * the event dispatcher thread.
     *
     * @param key
     *            the associated key
     * @param streamerState
     *            the state for the key
     * @throws IllegalStateException
     *             if a streamer state has already been added
     */
    public abstract void add(Object key, StreamerState streamerState) throws IllegalStateException;

    /**
     * Removes a streamer state associated with the key. If the streamer state
     * is active an activation occurs as normal. When the streamer state is
     * removed the active key is also cleared to nothing.
     *
     * @param key
     *            the key to remove which associates itself to a streamer state
     * @return the streamer state that was removed, null if there was none at
     *         given key
     */
    public abstract StreamerState remove(Object key);

    /**
     * Returns the last recordable key.
     *
     * @return the last recordable key
     */
    public abstract Object getLastRecordableKey();

    /** The default streamer state manager */
    private static class DefaultStateManager extends StreamerStateManager {
        /** The current key */
        private Object mCurrent = null;

        /** The streamer states */
        private final Map mStreamerStates = new ReferenceMap(ReferenceMap.HARD, ReferenceMap.WEAK, true);

        private Object mLastRecordableKey = null;

        @Override
        public synchronized void add(Object key, StreamerState player) {
            // Only the event dispatcher thread may change the set of registered states.
            EventQueueUtilities.ensureEventDispatcherThread();

            if (mStreamerStates.containsKey(key)) {
                throw new IllegalStateException(
                        "Can't add a StreamerState to this key, this key is already assigned.");
            }

            // New states always start parked, even if their key happens to be the active one.
            player.setPark(true);
            mStreamerStates.put(key, player);
        }

        @Override
        public synchronized Object getActiveKey() {
            // Values are weakly held, so a state can disappear once no longer referenced
            // elsewhere; a stale active key is then cleared here.
            if (!hasStreamerState(mCurrent)) {
                mCurrent = null;
            }

            return mCurrent;
        }

        @Override
        public synchronized boolean hasStreamerState(Object key) {
            return mStreamerStates.containsKey(key);
        }

        @Override
        public synchronized StreamerState getStreamerState(Object key) {
            return (StreamerState) mStreamerStates.get(key);
        }

        @Override
        public synchronized StreamerState getActiveStreamerState() {
            Object current = getActiveKey();

            if (current == null) {
                return null;
            }

            return (StreamerState) mStreamerStates.get(current);
        }

        @Override
        public synchronized void parkOrder(Object key) {
            EventQueueUtilities.ensureEventDispatcherThread();

            StreamerState state = (StreamerState) mStreamerStates.get(key);

            if (state == null) {
                return;
            }

            // Throws NullPointerException for a null key that has a registered state.
            if (key.equals(getActiveKey())) {
                mCurrent = null;
            }

            state.setPark(true);
        }

        @Override
        public synchronized void makeActive(Object key, boolean isRecordable) {
            EventQueueUtilities.ensureEventDispatcherThread();

            // A null key means no state should be active, so the current one is parked.
            if (key == null) {
                stopCurrent();
                return;
            }

            // Reactivating the current key does nothing, so mLastRecordableKey is not updated on a
            // repeat call.
            if (key.equals(getActiveKey())) {
                return;
            }

            StreamerState state = (StreamerState) mStreamerStates.get(key);

            if (state == null) {
                return;
            }

            // The old state is parked before the new one is unparked, so at most one state is ever
            // unparked.
            stopCurrent();
            state.setPark(false);

            mCurrent = key;
            if (isRecordable) {
                mLastRecordableKey = mCurrent;
            }
        }

        @Override
        public synchronized StreamerState replace(Object key, StreamerState streamerState) {
            EventQueueUtilities.ensureEventDispatcherThread();

            // Re-registering the same state is a no-op that returns null, just like when no old
            // state existed.
            if (streamerState.equals(mStreamerStates.get(key))) {
                return null;
            }

            StreamerState oldState = (StreamerState) mStreamerStates.remove(key);
            if (oldState != null) {
                oldState.setPark(true);
            }

            mStreamerStates.put(key, streamerState);
            // The new state is unparked only if its key is currently active, keeping the single
            // active rule.
            streamerState.setPark(!key.equals(getActiveKey()));

            return oldState;
        }

        @Override
        public synchronized void invokeWithLock(Runnable task) {
            task.run();
        }

        @Override
        public synchronized StreamerState remove(Object key) {
            EventQueueUtilities.ensureEventDispatcherThread();

            // Clears the active key without parking the removed state; the caller gets it back
            // unchanged.
            if (key.equals(mCurrent)) {
                mCurrent = null;
            }

            return (StreamerState) mStreamerStates.remove(key);
        }

        @Override
        public synchronized Object getLastRecordableKey() {
            return mLastRecordableKey;
        }

        /** Parks the current streamer state */
        private void stopCurrent() {
            Object current = getActiveKey();

            if (current == null) {
                return;
            }

            StreamerState state = (StreamerState) mStreamerStates.get(current);

            if (state != null) {
                state.setPark(true);
            }

            mCurrent = null;
        }

        /**
         * @return the number of items
         */
        public synchronized int getNumberOfItems() {
            return mStreamerStates.size();
        }

        /** Closes the Streamer State Manager */
        private synchronized void close() {
            // Iterating the values of a weak-valued map skips states that have already been
            // collected.
            for (Iterator itr = mStreamerStates.values().iterator(); itr.hasNext();) {
                StreamerState state = (StreamerState) itr.next();
                state.close();
            }
        }
    }
}
