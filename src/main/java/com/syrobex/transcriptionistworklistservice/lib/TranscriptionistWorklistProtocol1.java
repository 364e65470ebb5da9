/*
 * Application protocol for the worklist query API, kept as a singleton built at class load. Its
 * constructor maps the worklist data types, Report and the search framework types to transfer
 * objects, then registers two worklist exception types. getServiceApi ties the protocol to
 * TranscriptionistWorklistServices1, and getMinorVersion reports "2".
 */
package com.syrobex.transcriptionistworklistservice.lib;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.search.transferobject.ClauseTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchResultTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchTransferObject1;
import com.syrobex.datamodels.search.transferobject.TermTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.DictationType;
import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.DictationTypeTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.PacsTranscriptionistItemIdTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionStateTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistOrderMetadataTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistWorklistItemTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistWorklistProcedureStepTransferObject1;
import com.syrobex.datamodels.transcriptionistworklist.transferobject.TranscriptionistWorklistProcedureTransferObject1;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.transferobject.WorklistPersonNameTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistUnsupportedQueryServiceException;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorklistServiceException;
import com.syrobex.transcriptionistworklistservice.lib.transferobject.ReportTransferObject1;
import com.syrobex.transcriptionistworklistservice.lib.transferobject.TranscriptionistQueryResultTransferObject1;

public class TranscriptionistWorklistProtocol1 extends AbstractApplicationProtocol
{
	private static final TranscriptionistWorklistProtocol1 mInstance = new TranscriptionistWorklistProtocol1();
	/**
	 * Minor version "2", whereas both workflow protocols report "0".
	 */
	private static final String MINOR_VERSION = "2";

	private TranscriptionistWorklistProtocol1()
	{	
		// Maps TranscriptionistQueryResult and the item types it carries. These reach down to the
		// order metadata, requested procedures and scheduled procedure steps that
		// TranscriptionistWorklistSearchUtilities walks when matching.
		addTransferClass(DictationType.class, DictationTypeTransferObject1.class);
		addTransferClass(PacsTranscriptionistItemId.class, PacsTranscriptionistItemIdTransferObject1.class);
		addTransferClass(TranscriptionistOrderMetadata.class, TranscriptionistOrderMetadataTransferObject1.class);
		addTransferClass(TranscriptionistQueryResult.class, TranscriptionistQueryResultTransferObject1.class);
		addTransferClass(TranscriptionistWorklistItem.class, TranscriptionistWorklistItemTransferObject1.class);
		addTransferClass(TranscriptionistWorklistProcedure.class, TranscriptionistWorklistProcedureTransferObject1.class);
		addTransferClass(TranscriptionistWorklistProcedureStep.class, TranscriptionistWorklistProcedureStepTransferObject1.class);
		addTransferClass(TranscriptionState.class, TranscriptionStateTransferObject1.class);
		addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);

		// Report is the return type of getReport; both workflow protocols carry the same mapping.
		addTransferClass(Report.class, ReportTransferObject1.class);
		
		// Match and MatchResult are the parameter and result types of query and getItemCount;
		// Clause and Term are mapped alongside them.
		addTransferClass(Clause.class, ClauseTransferObject1.class);
		addTransferClass(Match.class, MatchTransferObject1.class);
		addTransferClass(MatchResult.class, MatchResultTransferObject1.class);
		addTransferClass(Term.class, TermTransferObject1.class);

		// Registers the unsupported-query exception ahead of the general worklist service
		// exception.
		addException(TranscriptionistUnsupportedQueryServiceException.class);
		addException(TranscriptionistWorklistServiceException.class);
	}

	@Override
	public String getMinorVersion()
	{
		return MINOR_VERSION;
	}

	@Override
	public Class getServiceApi()
	{
		// The worklist API has this one version, so this protocol is the only one the worklist
		// client lists.
		return TranscriptionistWorklistServices1.class;
	}

	public static TranscriptionistWorklistProtocol1 getInstance()
	{
		return mInstance;
	}
}
