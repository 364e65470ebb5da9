/*
 * Adapts a WorklistOrder to the reservation GUI's item contract: the patient name, the accession
 * number as identifier, the order itself, and the usernames of its lock owners.
 */
package com.syrobex.rwl.todo.table.actions;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.reservation.gui.ReservationItem;
import com.syrobex.rwl.util.extractors.LockOwnerPropertyExtractor;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;

import java.util.Set;

public class WorklistReservationItem implements ReservationItem {
	private final WorklistOrder mOrder;
	
	public WorklistReservationItem(WorklistOrder order) {
		mOrder = order;
	}

	public String getPatientFullName() {
		return PatientNameExtractor.extractPatientName(mOrder);
	}

	public String getItemIdentifier() {
		return mOrder.getAccessionNumber();
	}

	public WorklistOrder getUnderlyingObject() {
		return mOrder;
	}

	/**
	 * Collects the lock owners' usernames into a hash set. Duplicates collapse into one entry, no
	 * order is kept, and an order with no lock owners yields an empty set.
	 */
	public Set getOwners() {
		Set userNames = Sets.newHashSet();
		Set<WorklistUser> lockOwners = LockOwnerPropertyExtractor.extractOwnerWorklistUser(mOrder);
		for (WorklistUser lockOwner : lockOwners) {
			userNames.add(lockOwner.getUsername());
		}
		return userNames;
	}

}
