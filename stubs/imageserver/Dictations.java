/*
 * Part of the image server's stand-in: the transcriptionist's worklist items, made from the
 * orders. The requested procedures whose lock state is a transcription state (transcribable,
 * transcribe-reserved, transcribe-locked, transcribed) make one item per dictation, the audio
 * they were last given; the item carries their orders, procedures and steps.
 */
package imageserver;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.transcriptionistworklist.DictationType;
import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.datamodels.worklist.PacsAudioId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Dictations
{
	private Dictations()
	{
	}

	/** The procedures of each dictation awaiting or done with transcription, by the dictation's item id. */
	static Map<TranscriptionistItemId, List<WorklistRequestedProcedure>> procedures(Orders orders)
	{
		Map<TranscriptionistItemId, List<WorklistRequestedProcedure>> dictations = new LinkedHashMap<>();
		for (WorklistOrder order : orders.getOrders()) {
			for (Object item : order.getRequestedProcedures()) {
				WorklistRequestedProcedure procedure = (WorklistRequestedProcedure) item;
				WorklistAudioInfo audio = lastAudio(procedure);
				if (audio != null && TranscriptionState.fromString((String) procedure.getProperty(WorklistRequestedProcedure.LockState)) != null) {
					TranscriptionistItemId id = new PacsTranscriptionistItemId(((PacsAudioId) audio.getAudioId()).getPacsKey());
					dictations.computeIfAbsent(id, key -> new ArrayList<>()).add(procedure);
				}
			}
		}
		return dictations;
	}

	static WorklistAudioInfo lastAudio(WorklistRequestedProcedure procedure)
	{
		List audios = (List) procedure.getProperty(WorklistRequestedProcedure.AudioInfoList);
		return audios.isEmpty() ? null : (WorklistAudioInfo) audios.get(audios.size() - 1);
	}

	/** The worklist items of the dictations. */
	static List<TranscriptionistWorklistItem> items(Orders orders)
	{
		List<TranscriptionistWorklistItem> items = new ArrayList<>();
		procedures(orders).forEach((id, procedures) -> items.add(item(id, procedures)));
		return items;
	}

	private static TranscriptionistWorklistItem item(TranscriptionistItemId id, List<WorklistRequestedProcedure> procedures)
	{
		WorklistRequestedProcedure first = procedures.get(0);
		WorklistAudioInfo audio = lastAudio(first);
		WorklistUser author = (WorklistUser) audio.getProperty(WorklistAudioInfo.RecordedBy);
		WorklistUser owner = (WorklistUser) first.getProperty(WorklistRequestedProcedure.LockOwner);
		TranscriptionistWorklistItem item = new TranscriptionistWorklistItem();
		item.setProperty(TranscriptionistWorklistItem.TranscriptionItemId, id);
		item.setProperty(TranscriptionistWorklistItem.TranscriptionState,
				TranscriptionState.fromString((String) first.getProperty(WorklistRequestedProcedure.LockState)));
		item.setProperty(TranscriptionistWorklistItem.TranscriptionOwnerUserName, owner == null ? null : owner.getUsername());
		item.setProperty(TranscriptionistWorklistItem.TranscriptionOwnerPersonName, owner == null ? null : owner.getPersonName());
		item.setProperty(TranscriptionistWorklistItem.DictationAuthorUserName, author == null ? null : author.getUsername());
		item.setProperty(TranscriptionistWorklistItem.DictationAuthorPersonName, author == null ? null : author.getPersonName());
		item.setProperty(TranscriptionistWorklistItem.DictationDate, audio.getRecordingDate());
		boolean addendum = Boolean.TRUE.equals(audio.getProperty(WorklistAudioInfo.IsAddendum));
		item.setProperty(TranscriptionistWorklistItem.IsAddendum, addendum);
		item.setProperty(TranscriptionistWorklistItem.DictationType, addendum ? DictationType.ADDENDUM : DictationType.DICTATION);
		Map<WorklistOrder, TranscriptionistOrderMetadata> orders = new LinkedHashMap<>();
		for (WorklistRequestedProcedure procedure : procedures) {
			TranscriptionistOrderMetadata metadata = orders.computeIfAbsent(procedure.getOrder(), Dictations::metadata);
			List<TranscriptionistWorklistProcedure> transcribed = new ArrayList<>(metadata.getRequestedProcedures());
			transcribed.add(procedure(procedure));
			metadata.setProperty(TranscriptionistOrderMetadata.RequestedProcedureList, transcribed);
		}
		item.setProperty(TranscriptionistWorklistItem.OrderMetadataList, new ArrayList<>(orders.values()));
		return item;
	}

	private static TranscriptionistOrderMetadata metadata(WorklistOrder order)
	{
		TranscriptionistOrderMetadata metadata = new TranscriptionistOrderMetadata();
		copy(order, metadata);
		copy(order.getPatient(), metadata);
		metadata.setProperty(TranscriptionistOrderMetadata.PatientDateOfBirth,
				order.getPatient().getProperty(WorklistPatient.DateOfBirth));
		metadata.setProperty(TranscriptionistOrderMetadata.PatientDateOfBirthLiteral,
				order.getPatient().getProperty(WorklistPatient.DateOfBirthLiteral));
		metadata.setProperty(TranscriptionistOrderMetadata.RequestedProcedureList, new ArrayList<>());
		return metadata;
	}

	private static TranscriptionistWorklistProcedure procedure(WorklistRequestedProcedure procedure)
	{
		TranscriptionistWorklistProcedure transcribed = new TranscriptionistWorklistProcedure();
		copy(procedure, transcribed);
		transcribed.setProperty(TranscriptionistWorklistProcedure.PrincipalReportDate,
				procedure.getProperty(WorklistRequestedProcedure.DictationDate));
		transcribed.setProperty(TranscriptionistWorklistProcedure.PrincipalReportInterpreter,
				procedure.getProperty(WorklistRequestedProcedure.ReportingDoctor));
		transcribed.setProperty(TranscriptionistWorklistProcedure.PrincipalReportInterpreterId,
				procedure.getProperty(WorklistRequestedProcedure.ReportingDoctorId));
		List<TranscriptionistWorklistProcedureStep> steps = new ArrayList<>();
		for (Object item : procedure.getScheduledProcedureSteps()) {
			TranscriptionistWorklistProcedureStep step = new TranscriptionistWorklistProcedureStep();
			copy((DataModel) item, step);
			step.setProperty(TranscriptionistWorklistProcedureStep.Priority,
					((DataModel) item).getProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepPriority));
			steps.add(step);
		}
		transcribed.setProperty(TranscriptionistWorklistProcedure.ProcedureStepList, steps);
		return transcribed;
	}

	/** Copies each value of the one model to the property of the same name and value class of the other. */
	private static void copy(DataModel from, DataModel to)
	{
		for (Iterator target = to.getProperties().iterator(); target.hasNext();) {
			ModelProperty property = (ModelProperty) target.next();
			for (Iterator source = from.getProperties().iterator(); source.hasNext();) {
				ModelProperty fromProperty = (ModelProperty) source.next();
				if (fromProperty.getName().equals(property.getName()) && fromProperty.getValueClass() == property.getValueClass()
						&& property.getValueClass() != List.class) {
					to.setProperty(property, from.getProperty(fromProperty));
				}
			}
		}
	}
}
