/*
 * Carries the outcome of an event that asks for a state change: the name of the target state,
 * whether the transition is external, and an initial state node, all settable after construction,
 * with isTransition always answering true.
 */
package com.syrobex.core.statemachine.lib;

public class TransitionStatus implements EventStatus {
    private String mTargetStateName;
    /**
     * Starts false, so a transition is internal unless setIsExternal is called.
     */
    private boolean mIsExternal = false;
    private StateNode mInitStateNode;

    public TransitionStatus(final String targetStateName) {
        mTargetStateName = targetStateName;
    }

    public String getTargetStateName() {
        return mTargetStateName;
    }

    public void setTargetStateName(final String targetStateName) {
        mTargetStateName = targetStateName;
    }

    public void setIsExternal(final boolean isExternal) {
        mIsExternal = isExternal;
    }

    public boolean isExternal() {
        return mIsExternal;
    }

    public void setInitStateNode(final StateNode initStateNode) {
        mInitStateNode = initStateNode;
    }

    public StateNode getInitStateNode() {
        return mInitStateNode;
    }

    /**
     * Nulls the target name and initial node only; the external flag keeps its current value.
     */
    public void clear() {
        mTargetStateName = null;
        mInitStateNode = null;
    }

    @Override
    public boolean isTransition() {
        return true;
    }

}
