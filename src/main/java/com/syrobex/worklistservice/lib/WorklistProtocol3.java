/*
 * Defines the serialization protocol for the WorklistServices3 interface as one eagerly built
 * shared instance. The private constructor registers domain-to-transfer-object class pairs and
 * service exception classes with the inherited AbstractApplicationProtocol. The two overrides
 * report the served interface and the minor version string. Because all registration runs during
 * class initialization, the protocol is complete before getInstance returns it.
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

/**
 * The protocol associated with the WorklistServices3 API
 *
 */
public class WorklistProtocol3 extends AbstractApplicationProtocol {
    
    /**
     * Built once when the class initializes; the JVM's class-initialization lock means no caller
     * can observe a partly registered protocol.
     */
    private static final WorklistProtocol3 mInstance = new WorklistProtocol3();
    
    /**
     * Being a compile-time constant, "3" is inlined and visible even while mInstance above is
     * still under construction; a computed value would read as null at that moment.
     */
    private static final String MINOR_VERSION = "3";
    
    /**
     * Private, so getInstance supplies the only object and the registrations below run a single
     * time.
     */
    private WorklistProtocol3() {
        super();
        
        // Each pair maps a domain class to the transfer class standing in for it: query result,
        // orders, patients, procedures and steps, reports, impressions, person names, audio info,
        // users, PACS audio ids and the search framework's Term, Clause, Match and MatchResult.
        addTransferClass(WorklistQueryResult.class, WorklistQueryResultTransferObject1.class);
        addTransferClass(WorklistOrder.class, WorklistOrderTransferObject1.class);
        addTransferClass(WorklistPatient.class, WorklistPatientTransferObject1.class);
        addTransferClass(WorklistRequestedProcedure.class, WorklistRequestedProcedureTransferObject1.class);
        addTransferClass(WorklistScheduledProcedureStep.class, WorklistScheduledProcedureStepTransferObject1.class);
        addTransferClass(WorklistReport.class, WorklistReportTransferObject1.class);
        addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
        addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
        // Gives the person-name transfer class the name string shown, which names the
        // worklist.transferobject package although the class is imported from
        // worklistcommon.transferobject.
        setNewClassName(WorklistPersonNameTransferObject1.class, "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
        addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
        addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
        addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
        addTransferClass(Term.class, TermTransferObject1.class);
        addTransferClass(Clause.class, ClauseTransferObject1.class);
        addTransferClass(Match.class, MatchTransferObject1.class);
        addTransferClass(MatchResult.class, MatchResultTransferObject1.class);
        
        // Adds the five worklist service exception classes to the protocol alongside the transfer
        // classes, before the instance becomes reachable.
        addException(WorklistQueryServiceException.class);
        addException(UnsupportedQueryServiceException.class);
        addException(LockStatusNotFoundServiceException.class);
        addException(ImpressionsNotFoundServiceException.class);
        addException(ImageCountNotFoundServiceException.class);
    }
    
    /**
     * @see AbstractApplicationProtocol#getServiceApi()
     */
    @Override
    public Class getServiceApi() {
        // The version-three interface adds queryWithoutReports on top of everything version two
        // declares.
        return WorklistServices3.class;
    }
    
    /**
     * @see AbstractApplicationProtocol#getMinorVersion()
     */
    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }
    
    /**
     * Returns the eagerly built instance and never creates another.
     */
    static public WorklistProtocol3 getInstance() {
        return mInstance;
    }
}
