/*
 * Records the outcome of sending instances to a target. It keeps the work items found under a tree
 * root, the per-key sent counts, the failed instances, and a SendStatus computed once from the
 * success and failure sets. getStatusMessages adds up the sent counts and, as failures, the
 * connection's counts, but only when the status shows some success. It then passes the totals to
 * CadStatusFormatter.
 */
package MelvaVo;

import com.syrobex.viewer.mammocad.model.DeviceManufacturer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PacsSendResult {
	private final CodeSequenceCounter connection;
	private final ImageReference target;
	private final List items;
	private final Map sentCounts;
	private final SendStatus status;
	private final Set failedItems;
	private final DeviceManufacturer manufacturer;

	public PacsSendResult(CodeSequenceCounter connection, ImageReference target, TreeNode root, CadMarkFactory workItemList, Set SuccessInstances, Set failedInstances,
			DeviceManufacturer manufacturer) {
		this.connection = connection;
		this.target = target;
		// A null work-item list gives an empty item list instead of a lookup.
		items = ((workItemList == null) ? Collections.emptyList() : workItemList.findItems(root));
		sentCounts = CodeSequenceTreeCounter.shouldDescend(root);
		status = computeStatus(SuccessInstances, failedInstances);
		failedItems = failedInstances;
		this.manufacturer = manufacturer;
	}

	public List getItems() {
		return items;
	}

	public String[] getStatusMessages() {
		int sent = 0;
		int failed = 0;
		// For FAILED or NOT_ATTEMPTED, both totals stay 0.
		if ((status == SendStatus.SUCCEEDED) || (status == SendStatus.PARTIALLY_SUCCEEDED)) {
			Iterator iter = sentCounts.values().iterator();
			while (iter.hasNext()) {
				Integer count = (Integer) iter.next();
				sent += count.intValue();
			}
			iter = this.connection.getCounts().values().iterator();
			while (iter.hasNext()) {
				Integer count = (Integer) iter.next();
				failed += count.intValue();
			}
		}
		return CadStatusFormatter.formatCadStatus(status, failedItems, sent, failed);
	}

	public ImageReference getTarget() {
		return target;
	}

	public DeviceManufacturer getManufacturer() {
		return manufacturer;
	}

	/**
	 * Success only gives SUCCEEDED, both gives PARTIALLY_SUCCEEDED, failures only gives FAILED,
	 * neither gives NOT_ATTEMPTED; for example, 3 successes and 1 failure give
	 * PARTIALLY_SUCCEEDED.
	 */
	private static SendStatus computeStatus(Set success, Set failure) {
		boolean hasSuccess = success.size() > 0;
		boolean hasFailures = failure.size() > 0;
		if ((hasSuccess) && (!hasFailures)) {
			return SendStatus.SUCCEEDED;
		}
		if ((hasSuccess) && (hasFailures)) {
			return SendStatus.PARTIALLY_SUCCEEDED;
		}
		if ((!hasSuccess) && (hasFailures)) {
			return SendStatus.FAILED;
		}
		return SendStatus.NOT_ATTEMPTED;
	}

	public Map getSentCounts() {
		return sentCounts;
	}
}
