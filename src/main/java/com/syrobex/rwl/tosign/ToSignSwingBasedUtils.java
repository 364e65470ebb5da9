/*
 * Static helpers for the Swing-based signing UI: warning and confirmation dialogs, finding a
 * signing item by id, and working out linked orders. handleException maps each known service
 * exception type to a warning titled with the caller's prefix. getOrderLinkingInfo returns the
 * linked workflow item ids, or the selected id alone when no order linking service is present.
 * createUwii builds a UniversalWorkflowItemId whose main accession and patient come from the order
 * matching the first workflow item, with every other order's accession as extras. getLeadingOrder
 * then picks the order that id names.
 */
package com.syrobex.rwl.tosign;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.serialization.exception.InsufficientPrivilegeException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService1;
import com.syrobex.rwl.dataservice.OrderLinkingService;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklistservice.lib.exception.AlreadySignedException;
import com.syrobex.worklistservice.lib.exception.ReportNotFoundException;
import com.syrobex.worklistservice.lib.exception.SignatureLockedException;
import com.syrobex.worklistservice.lib.exception.SignatureNotActiveException;
import com.syrobex.worklistservice.lib.exception.SignatureNotFoundException;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ToSignSwingBasedUtils {

	private ToSignSwingBasedUtils() {}

	/**
	 * The instanceof checks run top to bottom, so a subclass gets the message of the first type it
	 * matches. Anything unmatched gets a generic message; for example, the prefix "Save report"
	 * gives "An error occured on Save report.".
	 */
	public static void handleException(String errorPrefix, ServiceException exp) {
		if (exp instanceof AlreadySignedException) {
			AlreadySignedException e = (AlreadySignedException) exp;
			showWarningDialog("The report is already signed by: " + e.getSignatureOwner(), errorPrefix);

		} else if (exp instanceof SignatureLockedException) {
			SignatureLockedException e = (SignatureLockedException) exp;
			showWarningDialog(
				"The report can not be signed.\nIt's locked by: " + e.getlockOwner(), errorPrefix);

		} else if (exp instanceof SignatureNotActiveException) {
			showWarningDialog("The report is not yet ready to be signed.\n", errorPrefix);

		} else if (exp instanceof SignatureNotFoundException) {
			showWarningDialog("The signature request does not exist.", errorPrefix);

		} else if (exp instanceof ReportNotFoundException) {
			showWarningDialog("HL7 report is not available.", errorPrefix);

		} else if (exp instanceof InsufficientPrivilegeException) {
			showWarningDialog(
				"You don't have the privilege to use the Signing Worklist."
					+ "\nPlease, contact you PACS admin.", errorPrefix);
		} else if (exp instanceof WorklistQueryServiceException) {
			showWarningDialog("Unable to obtain order info.", errorPrefix);
		} else {
			showWarningDialog("An error occured on " + errorPrefix + ".", errorPrefix);
		}
	}

	public static void showWarningDialog(String message, String title) {
		// The null parent means the dialog has no owner component.
		MultiMonitorOptionDialog.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static boolean confirmDiscardChanges() {
		int choice = MultiMonitorOptionDialog.showConfirmDialog(
			null, "Do you want to discard the changes?", "Report Changed", JOptionPane.YES_NO_OPTION);
		// Only Yes returns true; any other answer, such as No, gives false.
		return choice == JOptionPane.YES_OPTION;
	}

	/**
	 * A linear search using equals on each item's id; it returns the first match, or null when
	 * nothing matches or the list is empty.
	 */
	public static SigningItem findItem(List items, SigningItemId itemId) {
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			SigningItem item = (SigningItem) iter.next();
			if (item.getItemId().equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	public static List getOrderLinkingInfo(
			WorkflowItemId selectedItemId, OrderLinkingService orderLinkingService)
			throws WorklistQueryServiceException, ServiceException {
		OrderLinkingService1 service1 = orderLinkingService.getOrderLinkingService1();
		// Without the order linking service, the result is a one-element list holding the selected
		// id.
		if (service1 != null) {
			return service1.queryLinkingInformation(selectedItemId);
		}
		return Lists.newArrayList(selectedItemId);
	}

	public static WorklistOrder getLeadingOrder(List workflowItems, List orders) {
		// Builds the universal id from the workflow items and orders, then returns the order that
		// id names.
		return getLeadingOrder(orders, createUwii(workflowItems, orders));
	}

	public static WorklistOrder getLeadingOrder(List orders, UniversalWorkflowItemId id) {
		// Converts the universal id back to a workflow item id and returns the first order whose
		// extracted id equals it; get(0) requires the orders to contain such an order.
		return (WorklistOrder) CollectionUtilities.filter(orders, matchItemId(WorklistOrderUtils.convert(id))).get(0);
	}

	public static UniversalWorkflowItemId createUwii(List workflowItems, List orders) {
		// orders must be non-null and non-empty; an empty list makes checkState throw
		// IllegalStateException.
		Preconditions.checkNotNull(orders);
		Preconditions.checkState(!orders.isEmpty());

		WorklistOrder firstOrder = (WorklistOrder) orders.get(0);
		// Fallback built from the first order alone, returned when there are no workflow items or
		// when no order matches the first one.
		UniversalWorkflowItemId uwii = new UniversalWorkflowItemId(
			com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorfklowItemId(firstOrder));

		if (workflowItems.isEmpty()) {
			return uwii;
		}

		// Only the first workflow item is used to choose the leading order.
		WorkflowItemId firstItemId = (WorkflowItemId) workflowItems.get(0);
		List matchingOrders = CollectionUtilities.filter(orders, matchItemId(firstItemId));
		if (matchingOrders.isEmpty()) {
			return uwii;
		}
		// Example: for orders A, B, C where only B matches the first workflow item, the accession
		// and patient come from B and the extras are A's and C's accessions. If several orders
		// match, the first one leads and the rest appear in neither part.
		ArrayList otherOrders = CollectionUtilities.filter(orders, notMatchItemId(firstItemId));
		WorkflowItemId matchingId = com.syrobex.datamodels.worklist.util.WorklistOrderUtils
			.extractWorfklowItemId((WorklistOrder) matchingOrders.get(0));

		// Lists.transform gives a lazy view; ImmutableSet.copyOf copies it and drops duplicate
		// accessions.
		List accessionNumbers = Lists.transform(
			otherOrders, com.syrobex.datamodels.worklist.util.WorklistOrderUtils.EXTRACT_ACCESSION_FROM_ORDER);
		return new UniversalWorkflowItemId(
			matchingId.getAccessionNumber(), matchingId.getPatientId(), ImmutableSet.copyOf(accessionNumbers));
	}

	/**
	 * Compares the workflow item id taken from each order; notMatchItemId is its exact negation,
	 * so the two filters split the orders between them.
	 */
	private static Predicate matchItemId(final WorkflowItemId itemId) {
		return new Predicate() {

			public boolean apply(Object input) {
				WorklistOrder worklistOrder = (WorklistOrder) input;
				return com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorfklowItemId(worklistOrder)
					.equals(itemId);
			}
		};
	}

	private static Predicate notMatchItemId(final WorkflowItemId itemId) {
		return new Predicate() {

			public boolean apply(Object input) {
				WorklistOrder worklistOrder = (WorklistOrder) input;
				return !com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorfklowItemId(worklistOrder)
					.equals(itemId);
			}
		};
	}
}
