/*
 * Part of the image server's stand-in: the radiologist's workflow service (WorkflowProtocol5) for
 * one user. Its actions move the lock state of the orders' requested procedures as the worklist
 * reads them: dictatable, dictate-reserved, dictate-locked, dictate-parked, then transcribable once
 * the dictation is finished (its audio added to the procedures), addending and addendum-parked for
 * an addendum; the order status follows the codes of InteleWorklist.cfg. Orders started, saved or
 * finished together are linked (Orders.link).
 */
package imageserver;

import com.syrobex.datamodels.worklist.PacsAudioId;
import com.syrobex.datamodels.worklist.PacsDraftId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudio;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.datamodels.worklist.WorklistDraftInfo;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.WorkflowServices5;
import com.syrobex.worklistservice.lib.exception.AudioNotFoundServiceException;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class WorkflowService implements WorkflowServices5
{
	private static final Set<String> DICTATED = Set.of("dictated", "transcribable", "transcribe-reserved",
			"transcribe-locked", "transcribed");

	private final Orders orders;
	private final String user;

	WorkflowService(Orders orders, String user)
	{
		this.orders = orders;
		this.user = user;
	}

	@Override
	public void reserveForDictation(WorkflowItemId id) throws ServiceException
	{
		reserveForDictationByUser(orders.user(user), id);
	}

	@Override
	public void reserveForDictationByUser(WorklistUser owner, WorkflowItemId id) throws ServiceException
	{
		move(List.of(id), Set.of("dictatable"), "dictate-reserved", owner);
	}

	@Override
	public void unreserveForDictation(WorkflowItemId id) throws ServiceException
	{
		move(List.of(id), Set.of("dictate-reserved"), "dictatable", null);
	}

	@Override
	public void startDictation(WorkflowItemId id) throws ServiceException
	{
		startOrGetDictationDraft(List.of(id), false);
	}

	@Override
	public WorklistDraft startOrGetDictationDraft(List ids, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("dictatable", "dictate-reserved", "dictate-parked", "dictate-locked"), "dictate-locked",
				orders.user(user));
		orders.link(ids);
		return orders.getDrafts().get(first(ids).getAccessionNumber());
	}

	@Override
	public void resumeDictationDrafts(List ids, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("dictate-parked"), "dictate-locked", orders.user(user));
	}

	@Override
	public void saveDictationDrafts(List ids, WorklistDraftData data, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("dictate-locked"), "dictate-parked", orders.user(user));
		keepDraft(ids, data, false);
	}

	@Override
	public void cancelDictation(WorkflowItemId id) throws ServiceException
	{
		cancelDictations(List.of(id), false);
	}

	@Override
	public void cancelDictations(List ids, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("dictate-locked"), "dictatable", null);
		forgetDraft(ids);
	}

	@Override
	public void extendDictation(WorkflowItemId id) throws ServiceException
	{
		extendDictations(List.of(id), false);
	}

	@Override
	public void extendDictations(List ids, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("dictate-locked", "addending"), null, null);
	}

	@Override
	public WorklistAudioId finishDictation(WorkflowItemId id, Date timestamp, WorklistAudioData audio) throws ServiceException
	{
		return finishDictations(List.of(id), timestamp, audio, false);
	}

	@Override
	public WorklistAudioId finishDictations(List ids, Date timestamp, WorklistAudioData audio, boolean allowIncompleteTransformation)
			throws ServiceException
	{
		move(ids, Set.of("dictate-locked"), "transcribable", null);
		forgetDraft(ids);
		return addAudio(ids, timestamp, audio, false, Hl7OrderStatusConfig.KEY_ORDER_DICTATED_STATUS);
	}

	@Override
	public WorklistAudioId addAddendum(WorkflowItemId id, Date timestamp, WorklistAudioData audio) throws ServiceException
	{
		move(List.of(id), union(DICTATED, "addending"), "transcribable", null);
		return addAudio(List.of(id), timestamp, audio, true, Hl7OrderStatusConfig.KEY_ORDER_DICTATED_STATUS);
	}

	@Override
	public WorklistAudioId addAddenda(List ids, Date timestamp, WorklistAudioData audio, boolean allowIncompleteTransformation)
			throws ServiceException
	{
		move(ids, Set.of("addending"), "transcribable", null);
		forgetDraft(ids);
		return addAudio(ids, timestamp, audio, true, Hl7OrderStatusConfig.KEY_ORDER_DICTATED_STATUS);
	}

	@Override
	public WorklistDraft startOrGetAddendumDraft(List ids, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, union(DICTATED, "addendum-parked", "addending"), "addending", orders.user(user));
		return orders.getDrafts().get(first(ids).getAccessionNumber());
	}

	@Override
	public void resumeAddendumDrafts(List ids, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("addendum-parked"), "addending", orders.user(user));
	}

	@Override
	public void saveAddendumDrafts(List ids, WorklistDraftData data, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("addending"), "addendum-parked", orders.user(user));
		keepDraft(ids, data, true);
	}

	@Override
	public void cancelAddenda(List ids, boolean allowIncompleteTransformation) throws ServiceException
	{
		move(ids, Set.of("addending", "addendum-parked"), "transcribed", null);
		forgetDraft(ids);
	}

	@Override
	public void signDictationReport(WorkflowItemId id, Date timestamp, String signature) throws ServiceException
	{
		signDictationReports(List.of(id), timestamp, signature, false);
	}

	@Override
	public void signDictationReports(List ids, Date timestamp, String signature, boolean allowIncompleteTransformation)
			throws ServiceException
	{
		for (Object id : ids) {
			orders.setStatus(orders.find((WorkflowItemId) id), Hl7OrderStatusConfig.KEY_REPORT_AVAILABLE_STATUS);
		}
	}

	@Override
	public void signAddendumReport(WorkflowItemId id, Date timestamp, String signature) throws ServiceException
	{
		signDictationReports(List.of(id), timestamp, signature, false);
	}

	@Override
	public void signAddendumReports(List ids, Date timestamp, String signature, boolean allowIncompleteTransformation)
			throws ServiceException
	{
		signDictationReports(ids, timestamp, signature, allowIncompleteTransformation);
	}

	@Override
	public void addEmergencyImpression(WorkflowItemId id, WorklistImpression impression) throws ServiceException
	{
		WorklistOrder order = orders.find(id);
		List impressions = new ArrayList((List) order.getProperty(WorklistOrder.ImpressionList));
		impressions.add(impression);
		order.setProperty(WorklistOrder.ImpressionList, impressions);
		order.setProperty(WorklistOrder.ImpressionListSize, impressions.size());
	}

	@Override
	public void modifyPriority(WorkflowItemId id, String priority) throws ServiceException
	{
		for (WorklistRequestedProcedure procedure : procedures(id)) {
			for (Object step : procedure.getScheduledProcedureSteps()) {
				((WorklistScheduledProcedureStep) step).setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepPriority, priority);
			}
		}
	}

	@Override
	public WorklistAudio getAudioFile(WorklistAudioId audioId) throws AudioNotFoundServiceException
	{
		for (WorklistOrder order : orders.getOrders()) {
			for (Object procedure : order.getRequestedProcedures()) {
				for (Object info : (List) ((WorklistRequestedProcedure) procedure).getProperty(WorklistRequestedProcedure.AudioInfoList)) {
					if (audioId.equals(((WorklistAudioInfo) info).getAudioId())) {
						return new WorklistAudio(orders.getAudio(audioId), (WorklistAudioInfo) info);
					}
				}
			}
		}
		throw new AudioNotFoundServiceException("No audio " + audioId);
	}

	@Override
	public boolean isDegraded()
	{
		return false;
	}

	@Override
	public List getDictatingUsers()
	{
		return orders.getUsers("dictate_report");
	}

	/** Moves every procedure of the orders as Orders.move does, or throws which may not move. */
	private void move(List ids, Set<String> from, String to, WorklistUser owner) throws ServiceException
	{
		List<WorklistRequestedProcedure> procedures = new ArrayList<>();
		for (Object id : ids) {
			procedures.addAll(procedures((WorkflowItemId) id));
		}
		WorklistRequestedProcedure blocked = Orders.move(procedures, from, user, to, owner);
		if (blocked != null) {
			String state = (String) blocked.getProperty(WorklistRequestedProcedure.LockState);
			WorklistUser holder = (WorklistUser) blocked.getProperty(WorklistRequestedProcedure.LockOwner);
			throw new WorkflowLockingException("The order " + blocked.getOrder().getAccessionNumber() + " is " + state
					+ (holder == null ? "" : " by " + holder.getUsername()), state, holder == null ? null : holder.getFullName());
		}
	}

	private List<WorklistRequestedProcedure> procedures(WorkflowItemId id) throws ServiceException
	{
		return orders.find(id).getRequestedProcedures();
	}

	/** Adds one audio, recorded by this user, to every procedure of the orders and sets their status. */
	private WorklistAudioId addAudio(List ids, Date timestamp, WorklistAudioData audio, boolean addendum, String statusKey)
			throws ServiceException
	{
		PacsAudioId audioId = orders.record(audio);
		orders.link(ids);
		for (Object id : ids) {
			WorklistOrder order = orders.find((WorkflowItemId) id);
			for (WorklistRequestedProcedure procedure : procedures((WorkflowItemId) id)) {
				WorklistAudioInfo info = new WorklistAudioInfo();
				info.setProperty(WorklistAudioInfo.AudioId, audioId);
				info.setProperty(WorklistAudioInfo.RecordedBy, orders.user(user));
				info.setProperty(WorklistAudioInfo.RecordingDate, timestamp == null ? new Date() : timestamp);
				info.setProperty(WorklistAudioInfo.IsAddendum, addendum);
				List infos = new ArrayList((List) procedure.getProperty(WorklistRequestedProcedure.AudioInfoList));
				infos.add(info);
				procedure.setProperty(WorklistRequestedProcedure.AudioInfoList, infos);
				procedure.setProperty(WorklistRequestedProcedure.DictationDate, info.getRecordingDate());
			}
			orders.setStatus(order, statusKey);
		}
		return audioId;
	}

	private void keepDraft(List ids, WorklistDraftData data, boolean addendum)
	{
		WorklistDraftInfo info = new WorklistDraftInfo();
		info.setProperty(WorklistDraftInfo.DraftId, new PacsDraftId(first(ids).getAccessionNumber()));
		info.setProperty(WorklistDraftInfo.Owner, orders.user(user));
		info.setProperty(WorklistDraftInfo.CreationDate, new Date());
		info.setProperty(WorklistDraftInfo.IsAddendum, addendum);
		orders.link(ids);
		for (Object id : ids) {
			orders.getDrafts().put(((WorkflowItemId) id).getAccessionNumber(), new WorklistDraft(data, info));
		}
	}

	private void forgetDraft(List ids)
	{
		for (Object id : ids) {
			orders.getDrafts().remove(((WorkflowItemId) id).getAccessionNumber());
		}
	}

	private static WorkflowItemId first(List ids)
	{
		return (WorkflowItemId) ids.get(0);
	}

	private static Set<String> union(Set<String> states, String... more)
	{
		Set<String> all = new HashSet<>(states);
		all.addAll(List.of(more));
		return all;
	}
}
