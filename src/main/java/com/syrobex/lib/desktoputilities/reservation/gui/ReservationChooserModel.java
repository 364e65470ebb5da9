/*
 * Table model data for the chooser dialog: a fixed list of reservation users. The constructor
 * copies the given collection into a new ArrayList, so later changes to that collection do not
 * affect the model.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReservationChooserModel implements GenericModel {

	private final List mReservationUsers;

	public ReservationChooserModel(final Collection reservationUserCollection) {
		mReservationUsers = new ArrayList(reservationUserCollection);
	}

	public List getUsers() {
		return CollectionUtilities.finalList(mReservationUsers);
	}

	/**
	 * Casts the element at the index, and an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public ReservationUser getUser(int index) {
		return (ReservationUser)mReservationUsers.get(index);
	}
}
