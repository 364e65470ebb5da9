/*
 * Part of the image server's stand-in: the note service (NoteProtocol1) for one user, over the
 * orders. An order note is kept as it is added, in notes/ACCESSION.yaml (its id, patient, text,
 * author, time, alert flag and audience by job function), with the user as its author; the order
 * notes are those kept for the accession number. A patient's notes and alerts are those of
 * patientnotes/PATIENTID.yaml (items with text, author, created and alert), the most recent of each
 * answered.
 */
package imageserver;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.user.JobFunctionType;
import com.syrobex.datamodels.workflownote.PersonName;
import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.datamodels.workflownote.WorkflowPatientNote;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.noteservice.lib.NoteService1;
import com.syrobex.noteservice.lib.WorkflowPatientNoteAndAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NoteService implements NoteService1
{
	private final Orders orders;
	private final String user;
	private final KeptRecords orderNotes;
	private final KeptRecords patientNotes;

	NoteService(File dataFolder, Orders orders, String user)
	{
		this.orders = orders;
		this.user = user;
		orderNotes = new KeptRecords(dataFolder, "notes");
		patientNotes = new KeptRecords(dataFolder, "patientnotes");
	}

	@Override
	public WorkflowPatientNoteAndAlert getMostRecentPatientNoteAndAlert(String patientId)
	{
		WorkflowPatientNote note = null;
		WorkflowPatientNote alert = null;
		List<Map<String, Object>> records = patientNotes.read(patientId);
		for (int i = 0; i < records.size(); i++) {
			Map<String, Object> record = records.get(i);
			boolean isAlert = Boolean.TRUE.equals(record.get("alert"));
			WorkflowPatientNote found = new WorkflowPatientNote(patientId + "-" + (i + 1), patientId, (String) record.get("text"),
					(Date) record.get("created"), (String) record.get("author"), name((String) record.get("author")), isAlert);
			WorkflowPatientNote latest = isAlert ? alert : note;
			if (latest == null || !found.getCreationDate().before(latest.getCreationDate())) {
				if (isAlert) {
					alert = found;
				} else {
					note = found;
				}
			}
		}
		return new WorkflowPatientNoteAndAlert(Optional.fromNullable(note), Optional.fromNullable(alert));
	}

	@Override
	public List getOrderNotes(String accessionNumber) throws ServiceException
	{
		orders.find(new WorkflowItemId(accessionNumber, null));
		List<WorkflowOrderNote> notes = new ArrayList<>();
		for (Map<String, Object> record : orderNotes.read(accessionNumber)) {
			String author = (String) record.get("author");
			notes.add(new WorkflowOrderNote((String) record.get("id"), accessionNumber, (String) record.get("patientId"),
					(String) record.get("text"), (Date) record.get("created"), author, name(author),
					Boolean.TRUE.equals(record.get("alert")),
					ImmutableList.copyOf(JobFunctionType.getJobFunctionTypes((List) record.get("audience")))));
		}
		return notes;
	}

	@Override
	public WorkflowOrderNote addOrderNote(WorkflowOrderNote note) throws ServiceException
	{
		String accessionNumber = note.getAccessionNumber();
		orders.find(new WorkflowItemId(accessionNumber, null));
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("id", accessionNumber + "-" + (orderNotes.read(accessionNumber).size() + 1));
		record.put("patientId", note.getPatientId());
		record.put("text", note.getNoteText());
		record.put("author", user);
		record.put("created", new Date());
		record.put("alert", note.isAlert());
		record.put("audience", new ArrayList<>(JobFunctionType.getNames(note.getAudienceList())));
		orderNotes.add(accessionNumber, record);
		return new WorkflowOrderNote((String) record.get("id"), accessionNumber, note.getPatientId(), note.getNoteText(),
				(Date) record.get("created"), user, name(user), note.isAlert(), note.getAudienceList());
	}

	/** The name of the user, as the users file names it. */
	private PersonName name(String username)
	{
		WorklistPersonName name = orders.user(username).getPersonName();
		return new PersonName(name.getFirstName(), "", name.getLastName());
	}
}
