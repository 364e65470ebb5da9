/*
 * Numbered getters return successive versions of one service family. The helpers in
 * WorklistDataServiceUtils treat a null later version as a missing capability and fall back to the
 * first version. Instances are tied to orders through WorklistDataServiceRegistry, which is how
 * code finds the service for a given WorklistOrder.
 */
package com.syrobex.rwl.dataservice;

import Notification.Notifier;

import com.syrobex.dictionaryservice.lib.RadiologistDictionaryService1;
import com.syrobex.mpiservice.lib.MpiServices1;
import com.syrobex.multimethodreporting.lib.ReportConversionService1;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateService1;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider3;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.upgrader.lib.ComponentUpgraderService1;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklistservice.lib.SigningServices1;
import com.syrobex.worklistservice.lib.SigningServices2;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices2;
import com.syrobex.worklistservice.lib.WorkflowServices3;
import com.syrobex.worklistservice.lib.WorkflowServices4;
import com.syrobex.worklistservice.lib.WorkflowServices5;
import com.syrobex.worklistservice.lib.WorklistServices1;
import com.syrobex.worklistservice.lib.WorklistServices2;
import com.syrobex.worklistservice.lib.WorklistServices3;
import com.syrobex.worklistservice.lib.WorklistServices4;

/**
 * This encapsulates in one place access to the worklist, workflow, signing, MPI and related services of a PACS.
 */
public interface WorklistDataService {

    WorkflowServices1 getWorkflowServices();

    WorkflowServices2 getWorkflowServices2();

    WorkflowServices3 getWorkflowServices3();

    WorkflowServices4 getWorkflowServices4();

    /**
     * A null result is how WorklistDataServiceUtils.isWorkflowServices5Supported reports that
     * version 5 is unavailable.
     */
    WorkflowServices5 getWorkflowServices5();

    /**
     * WorklistDataServiceUtils.query falls back to this without a null check, so the query path
     * needs it to be non-null.
     */
    WorklistServices1 getWorklistServices();

    /**
     * May be null; WorklistDataServiceUtils then treats the service as lacking batched
     * accession-number queries.
     */
    WorklistServices2 getWorklistServices2();

    /**
     * When non-null and reports are not wanted, queries go through its queryWithoutReports instead
     * of getWorklistServices.
     */
    WorklistServices3 getWorklistServices3();

    WorklistServices4 getWorklistServices4();

    SigningServices1 getSigningServices();

    SigningServices2 getSigningServices2();

    ComponentUpgraderService1 getComponentUpgraderService();

    MpiServices1 getMpiServices();

    ReportTemplateProvider getReportTemplateProvider();

    ReportTemplateProvider3 getReportTemplateProvider3();

    ReportConversionService1 getReportConversionService();

    /**
     * The shown order-linking, scanned-document and note wrappers each offer a shared instance
     * whose getters return null, so results need null checks.
     */
    OrderLinkingService getOrderLinkingService();

    /**
     * WorklistDataServiceRegistry.lookupSiteConfiguration and lookupUser reach this and getUser
     * through the service registered for an order.
     */
    SiteConfiguration getSiteConfiguration();

    WorklistDataServiceUser getUser();

    String getPacsIdentifier();

    Notifier getNotifier();

    ScannedDocumentService getScannedDocumentService();

    NoteService getNoteService();

    /**
     * @return Report Template Service
     */
    RadiologistReportTemplateService1 getRadiologistReportTemplateService1();

    /**
     * @return Dictionary Service
     */
    RadiologistDictionaryService1 getRadiologistDictionaryService1();

}
