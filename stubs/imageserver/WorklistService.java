/*
 * Part of the image server's stand-in: the worklist service (WorklistProtocol4). It answers from
 * the orders that the query's terms select, filtering as the program's WorklistSearchUtilities
 * does; a query with terms it cannot apply gets a superset. The orders are small, so a query
 * without reports is sent them too.
 */
package imageserver;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.worklistservice.lib.WorklistQueryResult;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;
import com.syrobex.worklistservice.lib.WorklistServices4;

import java.util.List;
import java.util.Map;

final class WorklistService implements WorklistServices4
{
	private final Orders orders;

	WorklistService(Orders orders)
	{
		this.orders = orders;
	}

	@Override
	public MatchResult query(Match query)
	{
		List found = WorklistSearchUtilities.filterOrders(orders.getOrders(), query);
		return MatchResult.create(query, new WorklistQueryResult(false, found), !WorklistSearchUtilities.isSupported(query), false);
	}

	@Override
	public MatchResult queryWithoutReports(Match query)
	{
		return query(query);
	}

	@Override
	public List getOrderCount(List clauses)
	{
		return WorklistSearchUtilities.getNumberOfMatchingOrders(clauses, orders.getOrders());
	}

	@Override
	public Map getServiceProperties()
	{
		return orders.getWorklistProperties();
	}
}
