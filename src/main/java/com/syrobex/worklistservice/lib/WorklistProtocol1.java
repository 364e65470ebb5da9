/*
 * Defines the single shared application protocol for WorklistServices1, with minor version "11".
 * Its private constructor registers transfer object pairings for the query result, the order
 * hierarchy (order, patient, requested procedure, scheduled step), reports, impressions, users and
 * audio identifiers. It also registers search-framework types and the query-related exception
 * classes. WorklistClient passes this instance to the Service that creates WorklistServices1
 * proxies, as the last entry in its protocol list after WorklistProtocol4, 3 and 2.
 */
package com.syrobex.worklistservice.lib;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.search.transferobject.ClauseTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchResultTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchTransferObject1;
import com.syrobex.datamodels.search.transferobject.TermTransferObject1;
import com.syrobex.datamodels.worklist.PacsAudioId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklist.transferobject.PacsAudioIdTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioInfoTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistImpressionTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistOrderTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistPatientTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistReportTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistRequestedProcedureTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistScheduledProcedureStepTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistUserTransferObject1;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.transferobject.WorklistPersonNameTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.worklistservice.lib.exception.ImageCountNotFoundServiceException;
import com.syrobex.worklistservice.lib.exception.ImpressionsNotFoundServiceException;
import com.syrobex.worklistservice.lib.exception.LockStatusNotFoundServiceException;
import com.syrobex.worklistservice.lib.exception.UnsupportedQueryServiceException;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;
import com.syrobex.worklistservice.lib.transferobject.WorklistQueryResultTransferObject1;

public class WorklistProtocol1 extends AbstractApplicationProtocol {

	/**
	 * Private, so mInstance is the only instance; every registration completes during class
	 * initialization, before getInstance can hand the object out.
	 */
	private WorklistProtocol1() {
		// Standard transfer classes
		addTransferClass(WorklistQueryResult.class, WorklistQueryResultTransferObject1.class);
		addTransferClass(WorklistOrder.class, WorklistOrderTransferObject1.class);
		addTransferClass(WorklistPatient.class, WorklistPatientTransferObject1.class);
		addTransferClass(WorklistRequestedProcedure.class, WorklistRequestedProcedureTransferObject1.class);
		addTransferClass(WorklistScheduledProcedureStep.class, WorklistScheduledProcedureStepTransferObject1.class);
		addTransferClass(WorklistReport.class, WorklistReportTransferObject1.class);
		addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
		addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
        // Ties the person-name transfer class, which is imported from the worklistcommon package,
        // to a name in the worklist.transferobject package; WorkflowProtocol4 and
        // WorkflowProtocol5 use the same string.
        setNewClassName(WorklistPersonNameTransferObject1.class, "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
		addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
		addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
		addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
		// These four search-framework classes come from the DataModels.SearchFramework package,
		// while their transfer objects are in com.syrobex.datamodels.search.transferobject; each
		// needs its own pairing.
		addTransferClass(Term.class, TermTransferObject1.class);
		addTransferClass(Clause.class, ClauseTransferObject1.class);
		addTransferClass(Match.class, MatchTransferObject1.class);
		addTransferClass(MatchResult.class, MatchResultTransferObject1.class);
		
		// Standard exceptions
		addException(WorklistQueryServiceException.class);
		addException(UnsupportedQueryServiceException.class);
		addException(LockStatusNotFoundServiceException.class);
		addException(ImpressionsNotFoundServiceException.class);
		addException(ImageCountNotFoundServiceException.class);
	}
	
	public String getMinorVersion() {
		return MINOR_VERSION;
	}
	
	/**
	 * Returns WorklistServices1, the same interface type that WorklistClient.createWorklistClient
	 * casts its proxy to.
	 */
	public Class getServiceApi() {
		return WorklistServices1.class;
	}
	
	public static WorklistProtocol1 getInstance() {
		return mInstance;
	}
	
	/**
	 * A compile-time string constant, so it is already set when mInstance is constructed on the
	 * next line.
	 */
	private static final String MINOR_VERSION = "11";
	/**
	 * Created eagerly at class initialization; Java's initialization guarantees make every caller
	 * of getInstance, including WorklistClient's static protocol list, receive this same object.
	 */
	private static final WorklistProtocol1 mInstance = new WorklistProtocol1();

}
