/*
 * Part of the image server's stand-in: the order linking service (OrderLinkingProtocol1 and 2),
 * which answers the groups of linked orders that Orders keeps: those the workflow service linked as
 * they were dictated together, and the predefined ones of orders.yaml. A group is answered as the
 * workflow item ids of its orders, the leading one first.
 */
package imageserver;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService2;

import java.util.ArrayList;
import java.util.List;

final class OrderLinkingService implements OrderLinkingService2
{
	private final Orders orders;

	OrderLinkingService(Orders orders)
	{
		this.orders = orders;
	}

	/** The group of the order, or the order alone. */
	@Override
	public List queryLinkingInformation(WorkflowItemId id) throws ServiceException
	{
		List groups = groups(List.of(id), false);
		return groups.isEmpty() ? List.of(id) : (List) groups.get(0);
	}

	@Override
	public List queryLinkingInformationBatch(List ids) throws ServiceException
	{
		return groups(ids, false);
	}

	@Override
	public List queryPredefinedLinking(List ids) throws ServiceException
	{
		return groups(ids, true);
	}

	/** The groups that hold one of the orders of the ids. */
	private List<List<WorkflowItemId>> groups(List ids, boolean predefined) throws ServiceException
	{
		List<String> accessionNumbers = new ArrayList<>();
		for (Object id : ids) {
			accessionNumbers.add(((WorkflowItemId) id).getAccessionNumber());
		}
		List<List<WorkflowItemId>> groups = new ArrayList<>();
		for (List<String> link : orders.getLinks(predefined)) {
			if (link.stream().anyMatch(accessionNumbers::contains)) {
				List<WorkflowItemId> group = new ArrayList<>();
				for (String accessionNumber : link) {
					group.add(new WorkflowItemId(accessionNumber,
							orders.find(new WorkflowItemId(accessionNumber, null)).getPatient().getPatientId()));
				}
				groups.add(group);
			}
		}
		return groups;
	}
}
