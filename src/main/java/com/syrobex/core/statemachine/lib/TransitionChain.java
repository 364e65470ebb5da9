package com.syrobex.core.statemachine.lib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Transition chains are a sequence of actions that are executed in association with a transition
 * event.  They comprise a list of events that lead up to and include the entry action for the
 * current state configuration.
 */
class TransitionChain {
    /**
     * Stays null until the first build; afterwards it is replayed by execute and never rebuilt.
     */
    private List<Action> mStateActions = null;
    /**
     * Set while one thread builds the chain; other callers spin until it clears, then replay the
     * result.
     */
    private final AtomicBoolean mIsBuilding = new AtomicBoolean(false);

    boolean canExecute() {
        return mStateActions != null && !mIsBuilding.get();
    }

    StateNode execute(AbstractStateMachine instance) {
        assert mStateActions != null : "Cannot execute a transition chain that has not been built.";

        // The last element is always the StateAction added by addEmptyAction, so it is returned,
        // not invoked.
        final int lastIndex = mStateActions.size() - 1;
        for (int i = 0; i < lastIndex; ++i) {
            mStateActions.get(i).invoke(instance);
        }
        final Action action = mStateActions.get(lastIndex);
        assert action.getClass() == StateAction.class;
        return action.getState();
    }

    /**
     * Build a transition chain on the fly, then execute it.  If another caller is already building
     * the chain, wait for it to finish and execute the built chain instead.
     *
     * @param instance The state machine instance the actions are invoked on.
     * @param endState The state at which exiting stops.
     * @param target The target state of the transition.
     * @param source The state from which exit actions start.
     * @param isExternal If true, executes the external transition event.
     *
     * @return The initial terminal state.
     */
    StateNode buildAndExecute(AbstractStateMachine instance, StateNode endState, StateNode target, StateNode source, boolean isExternal) {
        // Only the first caller wins this flag and builds; any later caller replays the finished
        // list.
        if (!mIsBuilding.compareAndSet(false, true)) {
            // The chain is being built elsewhere; wait until it is done, then execute it.
            while (mIsBuilding.get()) {
                Thread.yield();
            }

            // A failed build leaves no list behind, so build it again here.
            if (mStateActions == null) {
                return buildAndExecute(instance, endState, target, source, isExternal);
            }
            return execute(instance);
        }

        // A chain is built at most once, so the flag is reset to false only once the list is
        // full, or after a failed build has discarded the list.
        assert mStateActions == null : "Cannot re-build an existing transition chain.";
        boolean isBuilt = false;
        mStateActions = new ArrayList<Action>();
        try {
            // Find the common ancestor
            int level = (source.getLevel() <= target.getLevel()) ? source.getLevel() : target.getLevel();
            if (isExternal) {
                --level;
            }

            StateNode root = source.getAncestorAt(level);
            StateNode destination = target.getAncestorAt(level);
            // Walks both nodes up in step, so both sides must sit at the same level after
            // getAncestorAt.
            while (root != destination) {
                root = root.getParent();
                destination = destination.getParent();
            }

            // Exit states until common ancestor is reached.
            StateNode currentState = source;
            // Stops at endState as well, so exits never pass above the state that owns the transition.
            while (currentState != endState && currentState != destination) {
                if (currentState.exit(instance)) {
                    addExitAction(currentState);
                }
                currentState = currentState.getParent();
            }

            // Fire transition action if present
            final Method action = source.getTransitionAction(target.getName());
            // When the target is the shared ancestor itself, it is exited and re-entered around the
            // transition action.
            if (destination == target) {
                if (target.exit(instance)) {
                    addExitAction(target);
                }
                if (action != null) {
                    addTransitionAction(action).invoke(instance);
                }
                if (target.enter(instance)) {
                    addEntryAction(target);
                }
            } else if (action != null) {
                addTransitionAction(action).invoke(instance);
            }

            // Execute entry actions
            final List<StateNode> path = target.pathTo(destination.getLevel() - 1);
            // The path runs from the target upward; starting at size minus two skips the ancestor and
            // enters states top-down.
            for (int i = path.size() - 2; i >= 0; --i) {
                StateNode currentNode = path.get(i);
                if (currentNode.enter(instance)) {
                    addEntryAction(currentNode);
                }
            }

            // Enter into state hierarchy, following init leaves until terminal node reached
            currentState = target;
            // Follows init states down to a leaf; that leaf is the state the chain ends in.
            while (currentState.getInitState() != null) {
                currentState = currentState.getInitState();
                if (currentState.enter(instance)) {
                    addEntryAction(currentState);
                }
            }
            addEmptyAction(currentState);
            isBuilt = true;
            return currentState;
        } finally {
            if (!isBuilt) {
                mStateActions = null;
            }
            // On success this is cleared only after the last action is added; waiting callers
            // depend on the list being complete, or absent after a failed build.
            mIsBuilding.set(false);
        }
    }

    private void addEmptyAction(StateNode state) {
        mStateActions.add(new StateAction(state));
    }

    private void addEntryAction(StateNode state) {
        mStateActions.add(new EntryAction(state));
    }

    private void addExitAction(StateNode state) {
        mStateActions.add(new ExitAction(state));
    }

    private Action addTransitionAction(Method action) {
        TransitionAction ta = new TransitionAction(action);
        mStateActions.add(ta);
        return ta;
    }
}
