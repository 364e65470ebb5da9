/*
 * Decides whether two universal workflow item ids refer to the same order without a database,
 * using a caller-supplied converter that maps each id to an OrderId.
 */
package com.syrobex.worklist.integration;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

public class ViewerSystemUtilities {

	public interface OrderIdConverter {

		public OrderId convert(UniversalWorkflowItemId universalWorkflowItemId);

	}

	/**
	 * Tells you if the two ids are equivalent (without having a db connection)
	 */
	@SuppressWarnings("null")
	public static boolean isEquivalent(UniversalWorkflowItemId id1, UniversalWorkflowItemId id2,
		OrderIdConverter orderIdConverter) {

		// Null on either side counts as not equivalent, even when both are null.
		if (id1 == null || id2 == null) {
			return false;
		}

		boolean nativeMatching = id1.equals(id2);
		boolean orderIdMatching = orderIdConverter.convert(id1).equals(orderIdConverter.convert(id2));
		boolean linkedMatching = false;
		boolean linkedMatching2 = false;
		// Linked accession numbers are compared only when both ids share a non-null patient id,
		// and are checked in both directions.
		if (id1.getPatientId() != null && id1.getPatientId().equals(id2.getPatientId())) {
			linkedMatching = id1.getLinkedAcccessionNumbers().contains(id2.getAccessionNumber());
			linkedMatching2 = id2.getLinkedAcccessionNumbers().contains(id1.getAccessionNumber());
		}

		return nativeMatching || orderIdMatching || linkedMatching || linkedMatching2;
	}
}
