/*
 * Part of the image server's stand-in: the signing services (SigningProtocol1 and 2) of one user.
 * The reports to sign are those of the orders whose procedures the user reported (their
 * ReportingDoctorId) and that a transcriptionist has transcribed (their status the transcribed code
 * of InteleWorklist.cfg): one signing item an order, its report the order's. Starting a signature
 * makes the user the procedures' lock owner, cancelling it frees them; signing keeps the signed
 * text as the order's report and sets the order's status to the report available code.
 */
package imageserver;

import com.syrobex.datamodels.signing.PacsSigningItemId;
import com.syrobex.datamodels.signing.ReportToSign;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.SigningServices1;
import com.syrobex.worklistservice.lib.SigningServices2;
import com.syrobex.worklistservice.lib.exception.SignatureLockedException;
import com.syrobex.worklistservice.lib.exception.SignatureNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SigningService implements SigningServices1, SigningServices2
{
	private static final String SCOPE = "order";

	private final Orders orders;
	private final String user;

	SigningService(Orders orders, String user)
	{
		this.orders = orders;
		this.user = user;
	}

	@Override
	public boolean isSigningAvailable()
	{
		return true;
	}

	@Override
	public int getSigningCount()
	{
		return toSign().size();
	}

	@Override
	public List getItemsToSign()
	{
		List<SigningItem> items = new ArrayList<>();
		for (WorklistOrder order : toSign()) {
			items.add(new SigningItem(id(order), List.of(order)));
		}
		return items;
	}

	@Override
	public Map getReports(List ids) throws ServiceException
	{
		Map<SigningItemId, ReportToSign> reports = new HashMap<>();
		for (Object id : ids) {
			WorklistReport report = report(find((SigningItemId) id));
			reports.put((SigningItemId) id, new ReportToSign((WorklistPersonName) report.getProperty(WorklistReport.Transcriptionist),
					report.getReportText(), (Date) report.getProperty(WorklistReport.TranscriptionDate),
					String.valueOf(report.getReportText().hashCode())));
		}
		return reports;
	}

	@Override
	public void startReportSignature(SigningItemId id) throws ServiceException
	{
		lock(find(id), orders.user(user));
	}

	@Override
	public void cancelReportSignature(SigningItemId id) throws ServiceException
	{
		lock(find(id), null);
	}

	/** The second and third arguments are what the program sends: the report's version and the signed text. */
	@Override
	public String sign(SigningItemId id, String version, String text) throws ServiceException
	{
		WorklistOrder order = find(id);
		lock(order, null);
		report(order).setProperty(WorklistReport.ReportText, text);
		orders.setStatus(order, Hl7OrderStatusConfig.KEY_REPORT_AVAILABLE_STATUS);
		return (String) order.getProperty(WorklistOrder.ComputedOrderStatus);
	}

	/** The user's transcribed orders. */
	private List<WorklistOrder> toSign()
	{
		List<WorklistOrder> found = new ArrayList<>();
		String transcribed = orders.statusCode(Hl7OrderStatusConfig.KEY_ORDER_TRANSCRIBED_STATUS);
		for (WorklistOrder order : orders.getOrders()) {
			if (report(order) != null && transcribed != null && transcribed.equals(order.getProperty(WorklistOrder.ComputedOrderStatus))
					&& order.getRequestedProcedures().stream().allMatch(procedure -> user.equals(
							((WorklistRequestedProcedure) procedure).getProperty(WorklistRequestedProcedure.ReportingDoctorId)))) {
				found.add(order);
			}
		}
		return found;
	}

	private static WorklistReport report(WorklistOrder order)
	{
		return (WorklistReport) order.getProperty(WorklistOrder.Report);
	}

	private static SigningItemId id(WorklistOrder order)
	{
		return new PacsSigningItemId(SCOPE, List.of(order.getAccessionNumber(), order.getPatient().getPatientId()));
	}

	private WorklistOrder find(SigningItemId id) throws ServiceException
	{
		for (WorklistOrder order : toSign()) {
			if (id(order).equals(id)) {
				return order;
			}
		}
		throw new SignatureNotFoundException("No report to sign " + id);
	}

	/** Makes the owner (null: no one) hold the order's procedures, unless another user holds them. */
	private void lock(WorklistOrder order, WorklistUser owner) throws ServiceException
	{
		for (Object procedure : order.getRequestedProcedures()) {
			WorklistUser holder = (WorklistUser) ((WorklistRequestedProcedure) procedure).getProperty(WorklistRequestedProcedure.LockOwner);
			if (holder != null && !holder.getUsername().equals(user)) {
				throw new SignatureLockedException(holder.getUsername(), "The report of " + order.getAccessionNumber()
						+ " is being signed by " + holder.getUsername());
			}
		}
		for (Object procedure : order.getRequestedProcedures()) {
			((WorklistRequestedProcedure) procedure).setProperty(WorklistRequestedProcedure.LockOwner, owner);
		}
	}
}
