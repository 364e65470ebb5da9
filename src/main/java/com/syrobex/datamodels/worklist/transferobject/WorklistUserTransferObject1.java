/*
 * Carries a worklist user as its username and person name, read through the getters and passed
 * back to the two-argument WorklistUser constructor by readResolve.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

/**
 * A transfer form of {@link WorklistUser}; {@link #readResolve()} rebuilds the domain object.
 */
public class WorklistUserTransferObject1 {
    private String mUsername;
    private WorklistPersonName mPersonName;


    public WorklistUserTransferObject1() {}

    public WorklistUserTransferObject1(WorklistUser user) {
        mUsername = user.getUsername();
        mPersonName = user.getPersonName();
    }


    /**
     * Returns a new user on each call, and after the no-argument constructor both arguments are
     * null.
     */
    public WorklistUser readResolve() {
        return new WorklistUser(mUsername, mPersonName);
    }
}
