/*
 * Stores up to five recently chosen reservation usernames under a preference node for each PACS
 * identifier, and reads them back. The node path is Reservation, then "Last Selected Users For
 * Reservation", then the PACS identifier. Values are kept under numbered keys built from
 * LAST_SELECTED_USER_PREFIX. Saving always writes every slot, and reading skips keys that do not
 * match the prefix-and-number pattern as well as blank values.
 */
package com.syrobex.lib.desktoputilities.reservation;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.preferences.PreferenceMetadataProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.ArrayList;
import java.util.List;

public class ReservationManagerUtilities {

	public static final String RESERVATION_CHOOSER_TABLE_PREFERENCE_KEY = "Reservation Chooser Table";

	public static final String PREFERENCES_RESERVATION = "Reservation";
	public static final String LAST_SELECTED_USER_FOR_RESERVATION = "Last Selected Users For Reservation";
	public static final String LAST_SELECTED_USER_PREFIX = "LastSelectedUser_";

	public static void applyReservationPreferencesMetadata(final PreferenceMetadataProvider metadataProvider, String pacsIdentifier) {

		String reservationPreferencesPath = pacsIdentifier + "/" + PREFERENCES_RESERVATION + "/";
		String lastSelectedUserPreferencesPath = reservationPreferencesPath + LAST_SELECTED_USER_FOR_RESERVATION + "/*";

		metadataProvider.createGeneralPreferenceMetadata(lastSelectedUserPreferencesPath);
	}

	public static void saveLastSelectedUsersForReservationPreference(List lastSelectedUsernames, PreferenceNodeInterface preferences, String pacsIdentifier) {

		// At most we save 5 users in the last selected user preferences.
		if (lastSelectedUsernames.size() > ReservationManager.MAXIMUM_LAST_SELECTED_USER_FOR_RESERVATION) {
			DebugManager.getDefault().printTrace("The received last selected users list is more then " +
				ReservationManager.MAXIMUM_LAST_SELECTED_USER_FOR_RESERVATION + ", only the first five " + " will be saved.");
		}

		final PreferenceNodeInterface lastSelectedUserNode = getLastSelectedUsersReservationNode(preferences, pacsIdentifier);

		// Always writes all five slots, LastSelectedUser_1 to _5. Slots past the list size get "",
		// so a shorter list clears older entries. Example: [a, b] stores a, b, "", "", "", and
		// names beyond the fifth are ignored.
		for (int index = 1; index <= ReservationManager.MAXIMUM_LAST_SELECTED_USER_FOR_RESERVATION; index++) {
			final String username = LAST_SELECTED_USER_PREFIX + index;
			String value = "";
			if (index <= lastSelectedUsernames.size()) {
				value = (String)lastSelectedUsernames.get(index - 1);
			}
			// The third argument is the value stored under the key before this write, read through
			// a fresh lookup of the same node.
			lastSelectedUserNode.put(username, value, getLastSelectedUserValue(username, preferences, pacsIdentifier));
		}
	}

	public static List getLastSelectedUsersForReservation(PreferenceNodeInterface preferences, String pacsIdentifier) {
		List selectedUsers = new ArrayList();
		final PreferenceNodeInterface lastSelectedUserNode = getLastSelectedUsersReservationNode(preferences, pacsIdentifier);
		// Keys are visited in the order keys() returns them, and the code does not sort them by
		// their numeric suffix.
		final String[] keys = lastSelectedUserNode.keys();
		for (int index = 0; index < keys.length; index++) {
			if (isKeyValid(keys[index])) {
				String value = lastSelectedUserNode.get(keys[index], "");
				// Blank values are skipped, so slots cleared by the save method do not show up as
				// empty names.
				if (!StringCheck.isStringBlank(value)) {
					selectedUsers.add(value);
				}
			}
			else {
				DebugUtilities.printWarning("Got an unexpected key [" + keys[index] + "] in the node [" + LAST_SELECTED_USER_FOR_RESERVATION + "]. "
					+ "The following value will not be returned in the last selected user list [" + lastSelectedUserNode.get(keys[index], "") + "]");
			}
		}
		return selectedUsers;
	}

	private static String getLastSelectedUserValue(final String username, PreferenceNodeInterface preferences, String pacsIdentifier) {
		final PreferenceNodeInterface lastSelectedUserNode = getLastSelectedUsersReservationNode(preferences, pacsIdentifier);
		return lastSelectedUserNode.get(username, "");
	}

	private static PreferenceNodeInterface getLastSelectedUsersReservationNode(PreferenceNodeInterface preferences, String pacsIdentifier) {
		final PreferenceNodeInterface reservationNode = getReservationPreferences(preferences);
		return reservationNode.preferenceNodeInterface(LAST_SELECTED_USER_FOR_RESERVATION + "/" + pacsIdentifier);
	}

	public static boolean isKeyValid(final String key){
		// The prefix is quoted literally, and the key must end in one or more digits.
		// "LastSelectedUser_3" and "LastSelectedUser_12" match, while "LastSelectedUser_" and
		// "LastSelectedUser_3a" do not.
		return key.matches("^\\Q" +LAST_SELECTED_USER_PREFIX + "\\E\\d+$");
	}

	public static PreferenceNodeInterface getReservationPreferences(PreferenceNodeInterface preferences) {
		return preferences.preferenceNodeInterface(PREFERENCES_RESERVATION);
	}
}
