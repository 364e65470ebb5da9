/*
 * Version-1 application protocol for the workflow API, held as an eagerly built singleton. Its
 * constructor maps each domain type used by TranscriptionistWorkflowServices1 to a transfer object
 * and registers two workflow exception types. getServiceApi names that interface and
 * getMinorVersion reports "0".
 */
package com.syrobex.transcriptionistworklistservice.lib;

import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudio;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioData;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioInfo;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.PacsTranscriptionistItemIdTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistAudioDataTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistAudioInfoTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistAudioTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowException;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorkflowLockingException;
import com.syrobex.transcriptionistworklistservice.lib.transferobject.ReportTransferObject1;

public class TranscriptionistWorkflowProtocol1 extends AbstractApplicationProtocol
{
	/**
	 * Created when the class loads; with the constructor private, getInstance is the only way to
	 * reach the protocol.
	 */
	private static final TranscriptionistWorkflowProtocol1 mInstance = new TranscriptionistWorkflowProtocol1();
	private static final String MINOR_VERSION = "0";

	private TranscriptionistWorkflowProtocol1()
	{
		// Covers the item id and audio types that getAudioFile and the transcription calls pass,
		// and Report for finishTranscription.
		addTransferClass(PacsTranscriptionistItemId.class, PacsTranscriptionistItemIdTransferObject1.class);
		addTransferClass(TranscriptionistAudio.class, TranscriptionistAudioTransferObject1.class);
		addTransferClass(TranscriptionistAudioInfo.class, TranscriptionistAudioInfoTransferObject1.class);
		addTransferClass(TranscriptionistAudioData.class, TranscriptionistAudioDataTransferObject1.class);

		addTransferClass(Report.class, ReportTransferObject1.class);

		// The locking exception is registered before the general workflow exception, the same
		// order as in the version-2 protocol.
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
		return TranscriptionistWorkflowServices1.class;
	}

	public static TranscriptionistWorkflowProtocol1 getInstance()
	{
		return mInstance;
	}
}
