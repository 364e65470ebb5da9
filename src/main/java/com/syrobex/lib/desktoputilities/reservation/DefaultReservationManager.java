/*
 * Tracks who the current user may reserve worklist items for, and keeps the remembered "last
 * selected" usernames in step with that list. The constructor stores the permission flags and
 * starts with an empty user map, so callers get an empty map and reserve-for-others reported as
 * unavailable until init runs. init checks the manage-worklist privilege first, then asks the
 * service whether reserving for others is supported, and only then fetches the users. After a
 * successful fetch, stored preferences are pruned to the usernames the service returned.
 */
package com.syrobex.lib.desktoputilities.reservation;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.List;
import java.util.Map;

public class DefaultReservationManager implements ReservationManager {

	private final PreferenceNodeInterface mPreferences;
	private final String mPacsIdentifier;
	private final boolean mCanManageWorklist;
	private final boolean mCanReserveItem;
	private final String mCurrentUsername;
	private final ReservationService mReservationService;
	/**
	 * Starts false and becomes true only when init fetches the users without an exception.
	 */
	private boolean mCanReserveForOtherAvailable;
	/**
	 * Keys are usernames and values are ReservationUser objects; the map is rebuilt on each
	 * setReservationUsers call.
	 */
	private Map mReservationUsers;

	public DefaultReservationManager(ReservationService reservationService, PreferenceNodeInterface preferences, String
		pacsIdentifier, boolean canManageWorklist, boolean canReserveWorklistItem, String currentUsername) {
		mPreferences = preferences;
		mPacsIdentifier = pacsIdentifier;
		mCanManageWorklist = canManageWorklist;
		mCanReserveItem = canReserveWorklistItem;
		mCurrentUsername = currentUsername;
		mCanReserveForOtherAvailable = false;
		mReservationService = reservationService;
		// Runs after mCanReserveItem and mCurrentUsername are assigned because setReservationUsers
		// reads both.
		setReservationUsers(Lists.<ReservationUser>newArrayList());
	}

	@Override
	public void init() {
		if (!isCurrentUserAllowedToManageWorklist()) {
			DebugUtilities.printTrace("The current user does not have the privilege to reserve for others. The "
				+ "reservation user list will not be retrieved.");
			mCanReserveForOtherAvailable = false;
			return;
		}

		// The timer starts after the privilege check, and the early return below skips the timing
		// trace.
		long startTime = System.currentTimeMillis();
		if (!mReservationService.isReserveForOthersAvailable()) {
			DebugUtilities.printTrace("The PACS does not support reserving for others. Reservation for others will "
				+ "not be available.");
			mCanReserveForOtherAvailable = false;
			return;
		}

		DebugUtilities.printDebug("Getting the users from the PACS to populate the reserve for list.");
		try {
			setReservationUsers(mReservationService.retrieveReservationUsers());
			// Runs after setReservationUsers so pruning uses the final map, which already excludes
			// the current user when they cannot reserve items.
			validateLastSelectedUsers();
			// Set only after both steps succeed; an exception from either leaves the flag false.
			mCanReserveForOtherAvailable = true;
		}
		catch (ReservationServiceException e) {
			DebugUtilities.printException("Unable to get the reservation users from the service. Reservation "
				+ "for others will not be available.", e);
			mCanReserveForOtherAvailable = false;
		}

		DebugUtilities.printTrace(">> Getting the list of users took: " + (System.currentTimeMillis() - startTime)
			+ " ms");
	}

	@Override
	public Map getReservationUsers() {
		return CollectionUtilities.finalMap(mReservationUsers);
	}

	@Override
	public boolean isReserveForOthersAvailable() {
		return mCanReserveForOtherAvailable;
	}

	@Override
	public boolean isCurrentUserAllowedToManageWorklist() {
		return mCanManageWorklist;
	}

	@Override
	public boolean isCurrentUserAllowedToReserveItem() {
		return mCanReserveItem;
	}

	@Override
	public String getCurrentUsername() {
		return mCurrentUsername;
	}

	@Override
	public List getLastSelectedUsersForReservationPreference() {
		return ReservationManagerUtilities.getLastSelectedUsersForReservation(mPreferences, mPacsIdentifier);
	}

	@Override
	public void saveLastSelectedUsersForReservationPreference(final List usernames) {
		ReservationManagerUtilities.saveLastSelectedUsersForReservationPreference(usernames, mPreferences,
			mPacsIdentifier);
	}

	/**
	 * Each element is cast to ReservationUser, so any other type throws ClassCastException. Two
	 * users with the same username collapse to one entry, and the later one wins.
	 */
	public void setReservationUsers(final List reservationUsers) {
		mReservationUsers = Maps.newHashMap();
		for (Object element : reservationUsers) {
			final ReservationUser user = (ReservationUser)element;
			mReservationUsers.put(user.getUsername(), user);
		}

		//If the current user is not allowed to reserve a worklist item, remove the current user
		//from the reserve for dropdown list
		if (!mCanReserveItem) {
			mReservationUsers.remove(mCurrentUsername);
		}
	}

	private void validateLastSelectedUsers() {
		// Reads the stored names and writes back only those still in the map, so stale names are
		// cleared from the preference slots.
		final List usernames = getLastSelectedUsersForReservationPreference();
		saveLastSelectedUsersForReservationPreference(validateUsers(usernames, mReservationUsers));
	}

	/**
	 * Keeps input order and any repeats, and traces each dropped name. Example: names [a, x, b]
	 * with map keys {a, b} give [a, b].
	 */
	public static List validateUsers(final List usernames, final Map reservationUsers) {
		final List retval = Lists.newArrayList();
		for (Object element : usernames) {
			final String username = (String)element;
			if (reservationUsers.containsKey(username)) {
				retval.add(username);
			} else {
				DebugUtilities.printTrace(username + " found in the last selected users for reservation preferences,"
					+ " but is not matching any user from the PACS. Removing it from the preferences.");
			}
		}
		return retval;
	}
}
