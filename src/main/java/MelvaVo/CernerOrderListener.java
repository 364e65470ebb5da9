/*
 * Reacts to worklist order selection and deselection. On selection it allows automatic open only
 * when the order has a non-blank accession number whose postfix the store supports, and records
 * that flag. If automatic open is also switched on, it searches the external viewer for the
 * accession with the postfix removed. Deselection always clears the flag.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.worklist.integration.OrderId;

public class CernerOrderListener extends OrderEventListener
{
	private final CernerVdiIntegration accessionStore;

	public CernerOrderListener(CernerVdiIntegration accessionStore)
	{
		this.accessionStore = accessionStore;
	}

	public void onSelected(OrderId orderId)
	{
		String accession = orderId == null ? null : orderId.getAccessionNumber();
		boolean autoOpen = isCurrent(orderId) && accessionStore.isSupportedPostFix(accession);
		accessionStore.setAutomaticOpenValue(autoOpen);
		if(autoOpen && accessionStore.isAutomaticOpen())
			CernerVdiInvoker.searchAccession(accessionStore.stripPostFix(accession));
	}

	public void onDeselected(OrderId oldOrderId)
	{
		accessionStore.setAutomaticOpenValue(false);
	}

	private boolean isCurrent(OrderId orderId)
	{
		if(orderId == null)
			return false;
		// A blank accession number is reported through the error logger instead of being searched.
		if(StringCheck.isStringBlank(orderId.getAccessionNumber()))
		{
			ErrorLogger.getInstance().reportMessage(accessionStore.getContext(), "Cerner VDI cannot handle studies without accession number.");
			return false;
		} else
		{
			return true;
		}
	}
}
