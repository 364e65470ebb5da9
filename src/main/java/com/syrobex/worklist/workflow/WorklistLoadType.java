package com.syrobex.worklist.workflow;

/**
 * Used for LoadOrder events. Whether this was done by a view or dictate operation so the correct tab can be setup.
 */
public enum WorklistLoadType {
    /**
     * The labels are for display through toString; use name() or the constant itself for lookup.
     */
    UNKNOWN_INTENTION("Unknown Intention"), VIEW("View"), DICTATE("Dictate"), REFRESH("Refresh");

    private String mName;

    private WorklistLoadType(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
