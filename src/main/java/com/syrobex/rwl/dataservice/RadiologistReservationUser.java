package com.syrobex.rwl.dataservice;

import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;

/**
 * Adapts a WorklistUser to the ReservationUser interface by delegation; the wrapped user is not
 * null-checked, so a null user fails on the first getter call.
 */
public class RadiologistReservationUser implements ReservationUser {

    private final WorklistUser mWorklistUser;

    public RadiologistReservationUser(WorklistUser worklistUser) {
        mWorklistUser = worklistUser;
    }

    /**
     * @return the unique user ID
     */
    @Override
    public String getUsername() {
        return mWorklistUser.getUsername();
    }

    /**
     * @return the human-readable (formatted) name
     */
    @Override
    public WorklistPersonName getPersonName() {
        return mWorklistUser.getPersonName();
    }

    /**
     * @return escape hatch to the underlying user from the WorklistService
     */
    @Override
    public WorklistUser getUnderlyingUser() {
        return mWorklistUser;
    }

}
