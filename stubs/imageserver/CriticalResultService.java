/*
 * Part of the image server's stand-in: the critical result service (CriticalResultProtocol1 and 2)
 * for one user, over the orders. A critical result is kept as it is submitted, in
 * criticalresults/ACCESSION.yaml (the level by its label), with who entered it and when, and who
 * completed it when it is communicated (spoke to) or to be called when sent to an assistant. The
 * priority levels and findings are the lists of the data folder's criticalresults.yaml. The
 * methods that the program doesn't call are not served.
 */
package imageserver;

import com.syrobex.criticalresultservice.lib.CriticalResultServices2;
import com.syrobex.datamodels.reportworkflow.PriorityLevelColor;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultCommunicationId;
import com.syrobex.datamodels.reportworkflow.ResultFieldLabel;
import com.syrobex.datamodels.reportworkflow.ResultFinding;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.datamodels.reportworkflow.TimeUnit;
import com.syrobex.datamodels.user.Actor;
import com.syrobex.datamodels.user.BasicUser;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CriticalResultService implements CriticalResultServices2
{
	private static final String LISTS = "criticalresults.yaml";

	private final File dataFolder;
	private final Orders orders;
	private final String user;
	private final KeptRecords results;

	CriticalResultService(File dataFolder, Orders orders, String user)
	{
		this.dataFolder = dataFolder;
		this.orders = orders;
		this.user = user;
		results = new KeptRecords(dataFolder, "criticalresults");
	}

	@Override
	public List getCriticalResults(String accessionNumber) throws ServiceException
	{
		List<ResultCommunication> found = new ArrayList<>();
		for (Map<String, Object> record : results.read(accessionNumber)) {
			found.add(toResult(record));
		}
		return found;
	}

	@Override
	public ResultCommunication submitCriticalResultAsDone(ResultCommunication result, String sessionId) throws ServiceException
	{
		return keep(complete(result), true);
	}

	@Override
	public ResultCommunication submitCriticalResult(ResultCommunication result) throws ServiceException
	{
		result.setStatus(ResultCommunication.Status.TO_BE_CALLED);
		return keep(result, true);
	}

	@Override
	public ResultCommunication updateCriticalResultAsDone(ResultCommunication result, String sessionId) throws ServiceException
	{
		return keep(complete(result), false);
	}

	@Override
	public ResultCommunication updateCriticalResult(ResultCommunication result, boolean resetStatus) throws ServiceException
	{
		if (resetStatus) {
			result.setStatus(ResultCommunication.Status.TO_BE_CALLED);
		}
		return keep(result, false);
	}

	/** Those that the user entered or was assigned, the last kept of each order (the worklist takes one an order). */
	@Override
	public List getCriticalResultsForUser(String username) throws ServiceException
	{
		Map<String, ResultCommunication> found = new LinkedHashMap<>();
		for (String accessionNumber : results.keys()) {
			for (Map<String, Object> record : results.read(accessionNumber)) {
				if (username.equals(record.get("enteredBy")) || username.equals(record.get("assignedTo"))) {
					found.put(accessionNumber, toResult(record));
				}
			}
		}
		return new ArrayList<>(found.values());
	}

	/** The last kept of each order (the worklist takes one an order). */
	@Override
	public List getCriticalResultsByAccNums(List accessionNumbers) throws ServiceException
	{
		List<ResultCommunication> found = new ArrayList<>();
		for (Object accessionNumber : accessionNumbers) {
			List kept = getCriticalResults((String) accessionNumber);
			if (!kept.isEmpty()) {
				found.add((ResultCommunication) kept.get(kept.size() - 1));
			}
		}
		return found;
	}

	@Override
	public List getAvailablePriorityLevels()
	{
		List<ResultPriorityLevel> levels = new ArrayList<>();
		for (Map<String, Object> level : KeptRecords.list(dataFolder, LISTS, "priorityLevels")) {
			levels.add(new ResultPriorityLevel(Long.valueOf(levels.size() + 1), (Integer) level.get("exigency"),
					PriorityLevelColor.parseColor((String) level.get("color")), (Integer) level.get("dueInMinutes"),
					TimeUnit.parseTimeUnit((String) level.get("displayUnit")),
					new ResultFieldLabel((String) level.get("label"), ResultFieldLabel.Language.ENGLISH)));
		}
		return levels;
	}

	@Override
	public List getAvailableResultFindings()
	{
		List<ResultFinding> findings = new ArrayList<>();
		for (Map<String, Object> finding : KeptRecords.list(dataFolder, LISTS, "findings")) {
			findings.add(new ResultFinding(Long.valueOf(findings.size() + 1), level((String) finding.get("level")),
					new ResultFieldLabel((String) finding.get("label"), ResultFieldLabel.Language.ENGLISH)));
		}
		return findings;
	}

	@Override
	public ResultCommunication getCriticalResultById(String id)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}

	@Override
	public ResultCommunication getCriticalResultByAccNum(String accessionNumber)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}

	@Override
	public ResultCommunication submitAndAssignToMyself(ResultCommunication result)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}

	/** Communicated by the user now. */
	private ResultCommunication complete(ResultCommunication result)
	{
		result.setStatus(ResultCommunication.Status.DONE);
		result.setCompletedBy(actor(user));
		result.setCompletedTime(new Date());
		return result;
	}

	/** Keeps the result, a new one (entered by the user now) or in place of the one of its id. */
	private ResultCommunication keep(ResultCommunication result, boolean isNew) throws ServiceException
	{
		String accessionNumber = result.getAccessionNumber();
		orders.find(new WorkflowItemId(accessionNumber, null));
		List<Map<String, Object>> records = new ArrayList<>(results.read(accessionNumber));
		if (isNew) {
			result.setResultCommunicationId(ResultCommunicationId.createLocalId(accessionNumber + "-" + (records.size() + 1)));
			result.setEnteredBy(actor(user));
			result.setEnteredTime(new Date());
		}
		result.setLastModifiedTime(new Date());
		Map<String, Object> record = toRecord(result);
		int index = indexOf(records, result.getResultCommunicationId().getId());
		if (index < 0) {
			if (!isNew) {
				throw new ServiceException("No critical result " + result.getResultCommunicationId().getId());
			}
			records.add(record);
		} else {
			records.set(index, record);
		}
		results.write(accessionNumber, records);
		return result;
	}

	private static int indexOf(List<Map<String, Object>> records, String id)
	{
		for (int i = 0; i < records.size(); i++) {
			if (id.equals(records.get(i).get("id"))) {
				return i;
			}
		}
		return -1;
	}

	private static Map<String, Object> toRecord(ResultCommunication result)
	{
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("id", result.getResultCommunicationId().getId());
		record.put("accessionNumber", result.getAccessionNumber());
		record.put("enteredBy", username(result.getEnteredBy()));
		record.put("enteredTime", result.getEnteredTime());
		record.put("status", result.getStatus() == null ? null : result.getStatus().name());
		record.put("priority", result.getPriority());
		record.put("level", result.getLevel() == null ? null : result.getLevel().getLabel(ResultFieldLabel.Language.ENGLISH).getText());
		record.put("finding", result.getFinding());
		record.put("communicatedTo", result.getCommunicatedTo());
		record.put("instruction", result.getInstruction());
		record.put("comment", result.getComment());
		record.put("completedBy", username(result.getCompletedBy()));
		record.put("completedTime", result.getCompletedTime());
		record.put("assignedTo", username(result.getAssignedTo()));
		record.put("assignedTime", result.getAssignedTime());
		record.put("lastModifiedTime", result.getLastModifiedTime());
		return record;
	}

	private ResultCommunication toResult(Map<String, Object> record)
	{
		ResultCommunication result = new ResultCommunication();
		result.setResultCommunicationId(ResultCommunicationId.createLocalId((String) record.get("id")));
		result.setAccessionNumber((String) record.get("accessionNumber"));
		result.setEnteredBy(actor((String) record.get("enteredBy")));
		result.setEnteredTime((Date) record.get("enteredTime"));
		result.setStatus(record.get("status") == null ? null : ResultCommunication.Status.valueOf((String) record.get("status")));
		result.setPriority((String) record.get("priority"));
		result.setLevel(level((String) record.get("level")));
		result.setFinding((String) record.get("finding"));
		result.setCommunicatedTo((String) record.get("communicatedTo"));
		result.setInstruction((String) record.get("instruction"));
		result.setComment((String) record.get("comment"));
		result.setCompletedBy(actor((String) record.get("completedBy")));
		result.setCompletedTime((Date) record.get("completedTime"));
		result.setAssignedTo(actor((String) record.get("assignedTo")));
		result.setAssignedTime((Date) record.get("assignedTime"));
		result.setLastModifiedTime((Date) record.get("lastModifiedTime"));
		return result;
	}

	/** The priority level of the label; none without one. */
	private ResultPriorityLevel level(String label)
	{
		for (Object level : getAvailablePriorityLevels()) {
			if (((ResultPriorityLevel) level).getLabel(ResultFieldLabel.Language.ENGLISH).getText().equals(label)) {
				return (ResultPriorityLevel) level;
			}
		}
		return null;
	}

	private BasicUser actor(String username)
	{
		if (username == null) {
			return null;
		}
		WorklistUser named = orders.user(username);
		BasicUser actor = new BasicUser(username);
		actor.mFirstName = named.getPersonName().getFirstName();
		actor.mLastName = named.getPersonName().getLastName();
		return actor;
	}

	private static String username(Actor actor)
	{
		return actor == null ? null : actor.getUsername();
	}
}
