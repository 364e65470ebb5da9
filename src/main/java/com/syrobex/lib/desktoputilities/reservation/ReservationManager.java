package com.syrobex.lib.desktoputilities.reservation;

import java.util.List;
import java.util.Map;

public interface ReservationManager {

	/**
	 * Number of slots in the last selected users preference; saving always writes exactly this
	 * many keys.
	 */
	public static final int MAXIMUM_LAST_SELECTED_USER_FOR_RESERVATION = 5;

	void init();

	Map getReservationUsers();

	boolean isReserveForOthersAvailable();

	boolean isCurrentUserAllowedToManageWorklist();

	/**
	 * Gets whether the logged in user is allowed to reserve a worklist item.
	 * Some user are allowed to manage the worklist but are not allowed to reserve an item.
	 * @return <code>true</code> if the user is allowed to reserve item, <code>false</code> if they cannot
	 */
	boolean isCurrentUserAllowedToReserveItem();

	List getLastSelectedUsersForReservationPreference();

	void saveLastSelectedUsersForReservationPreference(final List usernames);

	String getCurrentUsername();
}
