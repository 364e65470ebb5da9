/*
 * Part of the image server's stand-in: the transcriptionist's workflow service
 * (TranscriptionistWorkflowProtocol2) for one user. Its actions move the lock state of the
 * dictation's procedures (Dictations): transcribable, transcribe-reserved, transcribe-locked, and
 * transcribed once the report is sent, which becomes the report of the orders (an addendum's is
 * kept after the orders' report, a blank line between). A dictation's audio
 * is its last recording (Orders.getAudio); without one the answer is the protocol's
 * TranscriptionistWorkflowException.
 */
package imageserver;

import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudio;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioData;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioInfo;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.lib.Report;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices2;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowException;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowLockingException;
import com.syrobex.worklistservice.lib.exception.AudioNotFoundServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Maps each transcriptionist item to its procedures through Dictations.procedures, throwing
 * TranscriptionistWorkflowException for an item it does not know, and moves their lock state with
 * Orders.move. When a procedure blocks the move, that procedure's lock owner name and lock state
 * go into a TranscriptionistWorkflowLockingException. Finishing resolves the procedures before the
 * move, then gives each distinct order a new report. The new text follows the held one only when
 * the last recording is an addendum. Starting locks the procedures for the user from the
 * transcribable, reserved or already locked state.
 */
final class TranscriptionistWorkflowService implements TranscriptionistWorkflowServices2
{
	private final Orders orders;
	private final String user;

	TranscriptionistWorkflowService(Orders orders, String user)
	{
		this.orders = orders;
		this.user = user;
	}

	@Override
	public TranscriptionistAudio getAudioFile(TranscriptionistItemId item) throws ServiceException
	{
		WorklistAudioInfo audio = Dictations.lastAudio(procedures(List.of(item)).get(0));
		WorklistAudioData data;
		try {
			data = orders.getAudio(audio.getAudioId());
		} catch (AudioNotFoundServiceException e) {
			throw new TranscriptionistWorkflowException(e.getMessage());
		}
		TranscriptionistAudioInfo info = new TranscriptionistAudioInfo();
		WorklistUser author = (WorklistUser) audio.getProperty(WorklistAudioInfo.RecordedBy);
		info.setProperty(TranscriptionistAudioInfo.RecordedBy, author == null ? null : author.getUsername());
		info.setProperty(TranscriptionistAudioInfo.RecordingDate, audio.getRecordingDate());
		return new TranscriptionistAudio(new TranscriptionistAudioData(data.getContentType(), data.getContent()), info);
	}

	@Override
	public void startTranscription(TranscriptionistItemId item) throws ServiceException
	{
		move(List.of(item), Set.of("transcribable", "transcribe-reserved", "transcribe-locked"), "transcribe-locked", orders.user(user));
	}

	@Override
	public void cancelTranscription(TranscriptionistItemId item) throws ServiceException
	{
		move(List.of(item), Set.of("transcribe-locked"), "transcribable", null);
	}

	@Override
	public void finishTranscription(TranscriptionistItemId item, Date transcriptionStartTime, Report report) throws ServiceException
	{
		List<WorklistRequestedProcedure> procedures = procedures(List.of(item));
		move(List.of(item), Set.of("transcribe-locked"), "transcribed", null);
		boolean addendum = Boolean.TRUE.equals(Dictations.lastAudio(procedures.get(0)).getProperty(WorklistAudioInfo.IsAddendum));
		for (WorklistOrder order : procedures.stream().map(WorklistRequestedProcedure::getOrder).distinct().toList()) {
			WorklistReport held = (WorklistReport) order.getProperty(WorklistOrder.Report);
			WorklistReport transcribed = new WorklistReport();
			transcribed.setProperty(WorklistReport.ReportText, addendum && held != null
					? held.getReportText() + "<br/><br/>" + report.getReportText() : report.getReportText());
			transcribed.setProperty(WorklistReport.Transcriptionist, orders.user(user).getPersonName());
			transcribed.setProperty(WorklistReport.TranscriptionDate, new Date());
			order.setProperty(WorklistOrder.Report, transcribed);
			orders.setStatus(order, Hl7OrderStatusConfig.KEY_ORDER_TRANSCRIBED_STATUS);
		}
	}

	@Override
	public void reserveForTranscription(List items) throws ServiceException
	{
		reserveForTranscriptionByUser(new Transcriptionist(user, orders.user(user).getPersonName()), items);
	}

	@Override
	public void reserveForTranscriptionByUser(Transcriptionist transcriptionist, List items) throws ServiceException
	{
		move(items, Set.of("transcribable"), "transcribe-reserved",
				new WorklistUser(transcriptionist.getUsername(), transcriptionist.getPersonName()));
	}

	@Override
	public void unreserveForTranscription(List items) throws ServiceException
	{
		move(items, Set.of("transcribe-reserved"), "transcribable", null);
	}

	@Override
	public List getTranscribingUsers()
	{
		List<Transcriptionist> transcriptionists = new ArrayList<>();
		for (WorklistUser transcribing : orders.getUsers("transcribe_report")) {
			transcriptionists.add(new Transcriptionist(transcribing.getUsername(), transcribing.getPersonName()));
		}
		return transcriptionists;
	}

	private List<WorklistRequestedProcedure> procedures(List items) throws TranscriptionistWorkflowException
	{
		List<WorklistRequestedProcedure> procedures = new ArrayList<>();
		for (Object item : items) {
			List<WorklistRequestedProcedure> dictated = Dictations.procedures(orders).get(item);
			if (dictated == null) {
				throw new TranscriptionistWorkflowException("No dictation " + item);
			}
			procedures.addAll(dictated);
		}
		return procedures;
	}

	/** Moves the procedures of the dictations as Orders.move does, or throws which may not move. */
	private void move(List items, Set<String> from, String to, WorklistUser owner) throws TranscriptionistWorkflowException,
			TranscriptionistWorkflowLockingException
	{
		WorklistRequestedProcedure blocked = Orders.move(procedures(items), from, user, to, owner);
		if (blocked != null) {
			WorklistUser holder = (WorklistUser) blocked.getProperty(WorklistRequestedProcedure.LockOwner);
			throw new TranscriptionistWorkflowLockingException(holder == null ? null : holder.getUsername(),
					(String) blocked.getProperty(WorklistRequestedProcedure.LockState));
		}
	}
}
