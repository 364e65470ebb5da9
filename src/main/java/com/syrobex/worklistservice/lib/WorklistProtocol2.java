/*
 * Defines the serialization protocol for the WorklistServices2 interface as one shared instance,
 * built when the class is initialized. Its private constructor registers pairs of domain and
 * transfer-object classes with the inherited AbstractApplicationProtocol. It also gives one
 * transfer class a name in a different package and registers five service exception classes. The
 * two overrides report which interface the protocol serves and its minor version string, so
 * everything the protocol knows is fixed before getInstance can hand it out.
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
 * The protocol associated with the WorklistServices2 API
 *
 */
public class WorklistProtocol2 extends AbstractApplicationProtocol {

    /**
     * Created eagerly during class initialization, which the JVM runs once under its own lock, so
     * every caller of getInstance sees the same fully constructed object.
     */
    private static final WorklistProtocol2 mInstance = new WorklistProtocol2();

    /**
     * A compile-time constant, so it is inlined and already "8" while mInstance is built on the
     * line above; a non-constant initializer here would still be null during that construction,
     * because static initializers run in textual order.
     */
    private static final String MINOR_VERSION = "8";
    
    /**
     * Private, so the object held in mInstance is the only instance, and all registration happens
     * here exactly once.
     */
    private WorklistProtocol2() {
        super();
        
        // Each call pairs a domain class with the transfer-object class used in its place,
        // covering the query result, the order hierarchy, person names, audio data, users and the
        // search framework's Term, Clause, Match and MatchResult.
        addTransferClass(WorklistQueryResult.class, WorklistQueryResultTransferObject1.class);
        addTransferClass(WorklistOrder.class, WorklistOrderTransferObject1.class);
        addTransferClass(WorklistPatient.class, WorklistPatientTransferObject1.class);
        addTransferClass(WorklistRequestedProcedure.class, WorklistRequestedProcedureTransferObject1.class);
        addTransferClass(WorklistScheduledProcedureStep.class, WorklistScheduledProcedureStepTransferObject1.class);
        addTransferClass(WorklistReport.class, WorklistReportTransferObject1.class);
        addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
        addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
        // Attaches to the person-name transfer class a name string in the worklist.transferobject
        // package, while the imported class itself lives in worklistcommon.transferobject; the
        // string is passed exactly as written.
        setNewClassName(WorklistPersonNameTransferObject1.class, "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
        addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
        addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
        addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
        addTransferClass(Term.class, TermTransferObject1.class);
        addTransferClass(Clause.class, ClauseTransferObject1.class);
        addTransferClass(Match.class, MatchTransferObject1.class);
        addTransferClass(MatchResult.class, MatchResultTransferObject1.class);
        
        // Registers the five worklist service exception classes in the same constructor as the
        // transfer classes, so the full set is in place before the instance is published.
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
        // Ties this protocol to the version-two interface, which also carries the version-one
        // query and getOrderCount methods through inheritance.
        return WorklistServices2.class;
    }

    /**
     * @see AbstractApplicationProtocol#getMinorVersion()
     */
    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    /**
     * Never constructs anything, so repeated calls return the same object.
     */
    static public WorklistProtocol2 getInstance() {
        return mInstance;
    }
}
