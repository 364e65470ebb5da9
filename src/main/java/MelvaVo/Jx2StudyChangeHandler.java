/*
 * Forwards a selected order to the JX2 integration only when the integration is available and the
 * order has a non-blank accession number. Send failures are logged, not rethrown. Deselection does
 * nothing.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.worklist.integration.OrderId;

public class Jx2StudyChangeHandler extends OrderEventListener
{
	private final Jx2ContextIntegration studyLookup;

	public Jx2StudyChangeHandler(Jx2ContextIntegration studyLookup)
	{
		this.studyLookup = studyLookup;
	}

	@Override
	public void onSelected(OrderId order)
	{
		if (!Jx2Integration.isAvailable())
			return;
		if (!hasAccessionNumber(order))
			return;
		try
		{
			Jx2Integration.sendOrder(order);
		}
		catch (ViewerException e)
		{
			DebugManager.getDefault().printException("Failed to change study in JX2 integration", e);
		}
	}

	@Override
	public void onDeselected(OrderId order)
	{
	}

	private boolean hasAccessionNumber(OrderId order)
	{
		if (StringCheck.isStringBlank(order.getAccessionNumber()))
		{
			// Reported through ErrorLogger against the integration's context before the order is
			// skipped.
			ErrorLogger.getInstance().reportMessage(this.studyLookup.getContext(), "JX2 RIS cannot handle studies without accession number.");

			return false;
		}
		return true;
	}
}
