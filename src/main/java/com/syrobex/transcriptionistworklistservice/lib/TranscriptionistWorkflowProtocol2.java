/*
 * Version-2 workflow protocol singleton serving TranscriptionistWorkflowServices2. It registers
 * every transfer class and exception of version 1 plus two more mappings. The client lists it
 * ahead of version 1.
 */
package com.syrobex.transcriptionistworklistservice.lib;

import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudio;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioData;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioInfo;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.PacsTranscriptionistItemIdTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistAudioDataTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistAudioInfoTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistAudioTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistTransferObject1;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.transferobject.WorklistPersonNameTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowException;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowLockingException;
import com.syrobex.transcriptionistworklistservice.lib.transferobject.ReportTransferObject1;

public class TranscriptionistWorkflowProtocol2 extends AbstractApplicationProtocol
{
	private static final TranscriptionistWorkflowProtocol2 mInstance = new TranscriptionistWorkflowProtocol2();
	/**
	 * Equal to the version-1 workflow protocol's minor version.
	 */
	private static final String MINOR_VERSION = "0";

	private TranscriptionistWorkflowProtocol2()
	{
		addTransferClass(PacsTranscriptionistItemId.class, PacsTranscriptionistItemIdTransferObject1.class);
		// Transcriptionist is the parameter type of reserveForTranscriptionByUser, so this version
		// needs a mapping the version-1 protocol lacks.
		addTransferClass(Transcriptionist.class, TranscriptionistTransferObject1.class);
		addTransferClass(TranscriptionistAudio.class, TranscriptionistAudioTransferObject1.class);
		addTransferClass(TranscriptionistAudioInfo.class, TranscriptionistAudioInfoTransferObject1.class);
		addTransferClass(TranscriptionistAudioData.class, TranscriptionistAudioDataTransferObject1.class);

		addTransferClass(Report.class, ReportTransferObject1.class);
		// WorklistPersonName is mapped here and in the worklist protocol, but not in the version-1
		// workflow protocol.
		addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);

		addException(TranscriptionistWorkflowLockingException.class);
		addException(TranscriptionistWorkflowException.class);
	}

	@Override
	public String getMinorVersion()
	{
		return MINOR_VERSION;
	}

	@Override
	public Class getServiceApi()
	{
		// TranscriptionistWorkflowServices2 extends the version-1 interface, so this API carries
		// all four version-1 calls besides the reservation and transcribing-user calls.
		return TranscriptionistWorkflowServices2.class;
	}

	public static TranscriptionistWorkflowProtocol2 getInstance()
	{
		return mInstance;
	}
}
