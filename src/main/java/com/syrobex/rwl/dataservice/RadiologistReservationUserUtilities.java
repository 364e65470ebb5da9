/*
 * Adapts a list of WorklistUser objects into ReservationUser objects by wrapping each one in a
 * RadiologistReservationUser.
 */
package com.syrobex.rwl.dataservice;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;

import java.util.List;

public class RadiologistReservationUserUtilities {

    public static List createReservationUsers(List worklistUsers) {
        // Lists.transform gives a lazy view, so each read builds a new wrapper and later changes
        // to worklistUsers show through.
        return Lists.transform(worklistUsers, new Function<WorklistUser, ReservationUser>() {
            @Override
            public ReservationUser apply(WorklistUser input) {
                return new RadiologistReservationUser(input);
            }
        });
    }

}
