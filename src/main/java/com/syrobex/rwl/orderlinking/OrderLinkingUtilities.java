/*
 * Static helpers that turn order-linking results into identifiers and worklist filters. A linking
 * query converts OrderIds to WorkflowItemIds and uses the second service's batch call when it is
 * present, otherwise the first service. Either way it passes a LinkQuerySource to the shared
 * queryLinking routine, which turns each returned sublist into LinkedOrders with its first entry
 * as the leading order. Service exceptions and null or empty answers are logged and become empty
 * lists or skipped groups. The predicate factories build WorklistOrder filters that drop the
 * leading order, orders that are not linkable, and orders already in a group.
 */
package com.syrobex.rwl.orderlinking;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService1;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService2;
import com.syrobex.rwl.dataservice.OrderLinkingService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.localstate.LocalStateTrackerUtilities;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderLinkingUtilities {
	
	/**
	 * Stateless shared mapping that queryLinking uses to build the service query from OrderIds.
	 */
	private static final Function CONVERT_TO_WII = new Function<OrderId, WorkflowItemId>() {

		public WorkflowItemId apply(OrderId inOrderId) {
			return OrderLinkingUtilities.convertToWii(inOrderId);
		}
		
	};

	/**
	 * Applies the extraction function to each element and returns the distinct results; the result
	 * order follows HashSet iteration, not the source order.
	 */
	@SuppressWarnings("unchecked")
	public static List extractListFromSource(List inSourceCollection, Function inExtractCollectionFunction) {
		// The set removes duplicate entries
		Set setOfOrderIds = Sets.newHashSet(CollectionUtilities.collectIgnoreNull(inSourceCollection, inExtractCollectionFunction));
		return Lists.newArrayList(setOfOrderIds);
	}

	/**
	 * A null result from the linker is treated as a cancellation and returned as null. Otherwise
	 * the group is headed by the leading order the linker reports, which need not be
	 * inLeadingOrder.
	 */
	public static UniversalWorkflowItemId computeOrderLinking(OrderId inLeadingOrder, OrderLinker inOrderLinker) {
		DebugUtilities.printTrace("OrderLinking initiated.");
		LinkedOrders linkedOrders = inOrderLinker.link(inLeadingOrder);
		if (linkedOrders == null) {
			DebugUtilities.printTrace("OrderLinking: operation cancelled.");
			return null;
		}

		DebugUtilities.printTrace("OrderLinking finished: " + (linkedOrders.getLinkedOrders().isEmpty() ? "no orders linked." : "orders linked successfully."));
		return createUniversalWorkflowItemId((OrderId) linkedOrders.getLeadingOrder(), linkedOrders.getLinkedOrders());
	}

	/**
	 * Keeps only the sub-orders' accession numbers and drops their patient ids, so the leading
	 * order's patient id stands for the whole group; duplicate accessions collapse in the set.
	 */
	public static UniversalWorkflowItemId createUniversalWorkflowItemId(OrderId inLeadingOrderId, ImmutableSet inSetOfSubOrderIds) {
		ImmutableSet.Builder builder = ImmutableSet.builder();
		for (Iterator iter = inSetOfSubOrderIds.iterator(); iter.hasNext();) {
			OrderId subOrderId = (OrderId) iter.next();
			builder.add(subOrderId.getAccessionNumber());
		}
		return new UniversalWorkflowItemId(inLeadingOrderId.getAccessionNumber(), inLeadingOrderId.getPatientId(), builder.build());
	}

	public static Function worklistOrderToOrderId() {
		return new Function<WorklistOrder, OrderId>() {
			public OrderId apply(WorklistOrder inOrder) {
				return WorklistOrderUtils.extractOrderId(inOrder);
			}
		};
	}

	/**
	 * ImmutableMap.Builder rejects duplicate keys when build() is called, so two orders with the
	 * same OrderId make this throw IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public static Map createOrderIdToOrderMap(List inListOfOrders) {
		ImmutableMap.Builder builder = new ImmutableMap.Builder();
		for (Iterator iter = inListOfOrders.iterator(); iter.hasNext();) {
			WorklistOrder order = (WorklistOrder) iter.next();
			builder.put(WorklistOrderUtils.extractOrderId(order), order);
		}

		return builder.build();
	}

	public static WorkflowItemId convertToWii(OrderId inId) {
		return new WorkflowItemId(inId.getAccessionNumber(), inId.getPatientId());
	}

	/**
	 * The first accession becomes the leading order and the rest become a set. Example: {A, B, B}
	 * gives leading A with linked {B}. An empty array makes remove(0) throw
	 * IndexOutOfBoundsException.
	 */
	public static LinkedOrders createLinkedOrders(String[] inArrayOfAccessions) {
		List accessionSet = Lists.newArrayList(inArrayOfAccessions);
		String leadingAccession = (String) accessionSet.remove(0);
		return new LinkedOrders(leadingAccession, Sets.newHashSet(accessionSet));
	}

	/**
	 * Prefers the batch call of the second service and falls back to one query per item on the
	 * first service only when the second is absent.
	 */
	public static ImmutableList queryLinkingInformation(OrderLinkingService inSource, List inSingleOrderList) {
		final OrderLinkingService2 orderLinkingService = inSource.getOrderLinkingService2();
		if (orderLinkingService == null) {
			return queryLinkingInformationVersion1(inSource, inSingleOrderList);
		}
		return queryLinking(new LinkQuerySource() {
			public List queryLinking(List inQuery) throws ServiceException {
				List response = orderLinkingService.queryLinkingInformationBatch(inQuery);
				return response;
			}
		}, inSingleOrderList);
	}

	/**
	 * Predefined links are read only from the second service, so without it the answer is an empty
	 * list.
	 */
	public static ImmutableList queryPredefinedLinking(OrderLinkingService inSource, List inSingleOrderList) {
		final OrderLinkingService2 orderLinkingService = inSource.getOrderLinkingService2();
		if (orderLinkingService == null) {
			return ImmutableList.of();
		}
		return queryLinking(new LinkQuerySource() {
			public List queryLinking(List inQueryIds) throws ServiceException {
				return orderLinkingService.queryPredefinedLinking(inQueryIds);
			}
		}, inSingleOrderList);
	}

	/**
	 * Each sublist from the service is one group. A null or empty sublist is skipped with a
	 * warning instead of failing the whole result.
	 */
	@SuppressWarnings("unchecked")
	private static ImmutableList queryLinking(LinkQuerySource inSource, List inSingleOrderList) {
		List workflowItemIds = CollectionUtilities.collect(inSingleOrderList, CONVERT_TO_WII);
		try {
			List linkedOrdersList = inSource.queryLinking(workflowItemIds);

			if (linkedOrdersList == null) {
				DebugUtilities.printWarning("OrderLinkingService query " + workflowItemIds + " returned null.");
				return ImmutableList.of();
			}

			ImmutableList.Builder builder = ImmutableList.builder();
			for (Iterator iter = linkedOrdersList.iterator(); iter.hasNext();) {
				List singleSublist = (List) iter.next();
				if (singleSublist == null) {
					DebugUtilities.printWarning("OrderLinkingServic query " + workflowItemIds + " returned an null sublist!");
					continue;
				}
				if (singleSublist.isEmpty()) {
					DebugUtilities.printWarning("OrderLinkingService query " + workflowItemIds + " returned an empty sublist!");
					continue;
				}

				List orderIdSublist = WorklistOrderUtils.extractOrderIds(singleSublist);
				// The rest of the sublist becomes the linked set, and the HashSet drops
				// duplicates. Example: [A, B, C] gives leading A with {B, C}, while a one-element
				// sublist gives a group with no linked orders.
				Set linkedOrdersSet = new HashSet(orderIdSublist.subList(1, orderIdSublist.size()));

				builder.add(new LinkedOrders((OrderId) orderIdSublist.get(0), linkedOrdersSet));
			}
			return builder.build();
		} catch (ServiceException e) {
			DebugUtilities.printException("An unexpected error happened while trying to get linking information for order ids: " + workflowItemIds, e);
			return ImmutableList.of();
		}
	}
	
	/**
	 * Linear scan comparing extracted OrderIds; returns null when no order matches.
	 */
	public static WorklistOrder findWorklistOrder(OrderId inOrderId, ImmutableSet inSetOfOrders) {
		for (Iterator iter = inSetOfOrders.iterator(); iter.hasNext();) {
			WorklistOrder wlOrder = (WorklistOrder) iter.next();
			if (WorklistOrderUtils.extractOrderId(wlOrder).equals(inOrderId)) { return wlOrder; }
		}
		return null;
	}

	/**
	 * Keeps every order except the one whose OrderId equals the given leading id.
	 */
	public static Predicate excludeLeadingOrderPredicate(final OrderId inLeadingOrderId) {
		return new Predicate<WorklistOrder>() {
			public boolean apply(WorklistOrder inWlOrder) {
				if (WorklistOrderUtils.extractOrderId(inWlOrder).equals(inLeadingOrderId)) {
					return false;
				}
				return true;
			}
		};
	}
	
	public static Predicate keepLinkableOrdersPredicate(final String inUserName, final LocalOrderStateTracker inLocalOrderStateTracker) {
		return new Predicate<WorklistOrder>() {
			public boolean apply(WorklistOrder inWlOrder) {
				return isCandidateLinkedOrder(inWlOrder, inLocalOrderStateTracker, inUserName);
			}

		};
	}

	/**
	 * An order is a candidate only if its local state counts as unstarted and it can be opened for
	 * dictation by the given user.
	 */
	@SuppressWarnings("deprecation")
	private static boolean isCandidateLinkedOrder(WorklistOrder inWlOrder, LocalOrderStateTracker inLocalOrderStateTracker, String inUserName) {
		// Bit mask of the local states this check expects
		LocalState.checkExpectedStates(13);
		return LocalStateTrackerUtilities.isUnstarted(inLocalOrderStateTracker.getLocalState(com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorfklowItemId(inWlOrder)))
				&& WorklistOrderUtils.isOpenableForDictation(inWlOrder, inLocalOrderStateTracker, inUserName);
	}
	
	/**
	 * Flattens every group into one set of workflow item ids up front, so each call to the
	 * predicate is a single set lookup.
	 */
	public static Predicate excludeIfInGroupPredicate(ImmutableSet inSetOfUwiids) {
		Set wiisToExclude = Sets.newHashSet();
		for (Iterator iter = inSetOfUwiids.iterator(); iter.hasNext();) {
			UniversalWorkflowItemId uwiid = (UniversalWorkflowItemId) iter.next();
			wiisToExclude.addAll(WorklistOrderUtils.extractAllWorkflowItemIdsAsList(uwiid));
		}
		
		final Set wiiSet = wiisToExclude;
		return new Predicate<WorklistOrder>() {
			public boolean apply(WorklistOrder inWorklistOrder) {
				WorkflowItemId workflowItemId = com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorkflowItemId(inWorklistOrder);
				return !wiiSet.contains(workflowItemId);
			}
			
		};
	}
	
	/**
	 * Reads existing linking information once, when the predicate is built, not on each apply, so
	 * later changes are not seen. Every order each group reports through getAllOrders is excluded.
	 */
	public static Predicate excludeOrdersPartOfExistingBatchPredicate(OrderLinkingDataStrategy inOlds, List inListOfOrders) {
		@SuppressWarnings("unchecked")
		List<LinkedOrders> batches = inOlds.getExistingLinkingInformation(inListOfOrders);
		
		Set ordersInGroups = Sets.newHashSet();
		for (Iterator iter = batches.iterator(); iter.hasNext();) {
			LinkedOrders lo = (LinkedOrders) iter.next();
			ordersInGroups.addAll(lo.getAllOrders());
		}
		
		final Set finalOrdersInGroups = ordersInGroups;
		return new Predicate<WorklistOrder>() {
			public boolean apply(WorklistOrder inWorklistOrder) {
				OrderId orderId = WorklistOrderUtils.extractOrderId(com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorkflowItemId(inWorklistOrder));
				return !finalOrdersInGroups.contains(orderId);
			}
		};
	}

	/**
	 * Used only when the second service is missing; if the first is missing as well, the result is
	 * empty.
	 */
	private static ImmutableList queryLinkingInformationVersion1(OrderLinkingService inSource, List inSingleOrderList) {
		final OrderLinkingService1 orderLinkingService1 = inSource.getOrderLinkingService1();
		if (orderLinkingService1 == null) {
			return ImmutableList.of();
		}

		return queryLinking(new LinkQuerySource() {
			public List queryLinking(List inListOfWorkfowItemIds) throws ServiceException {
				return linkQuerySourceQueryLinkingImpl(orderLinkingService1, inListOfWorkfowItemIds);
			}
		}, inSingleOrderList);
	}

	/**
	 * Queries the first service one item at a time, and an item whose query fails is logged and
	 * dropped. Identical answers for different items are merged by the HashSet, so a group
	 * returned for two of its members appears once.
	 */
	private static List linkQuerySourceQueryLinkingImpl(final OrderLinkingService1 inOrderLinkingService1, List inListOfWorkfowItemIds) {
		@SuppressWarnings("unchecked") List linkedOrdersList = Lists.newArrayList(Sets
				.newHashSet(CollectionUtilities.<WorkflowItemId, List> collectIgnoreNull(inListOfWorkfowItemIds, new Function<WorkflowItemId, List>() {
					public List apply(WorkflowItemId inQuery) {
						try {
							return inOrderLinkingService1.queryLinkingInformation(inQuery);
						} catch (ServiceException e) {
							DebugUtilities.printException("Unexpected exception while querying existing link information.", e);
							return null;
						}
					}
				})));
		return linkedOrdersList;
	}

	/**
	 * One service call: it takes WorkflowItemIds and returns a list of sublists, each holding one
	 * group's orders with the leading order first.
	 */
	public static interface LinkQuerySource {
		public List queryLinking(List inQuery) throws ServiceException;
	}

}
