/*
 * A user that can be reserved for, with username and display name.
 */
package com.syrobex.lib.desktoputilities.reservation;

import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

public interface ReservationUser {

	String getUsername();

	WorklistPersonName getPersonName();

	Object getUnderlyingUser();
}
