/*
 * Signs one queued report with the workflow service and manages its entry in the signing store.
 * run checks that batched items have a batch-capable service and converts CDA text to HTML. It
 * then tells the upload listener the upload started, signs either an addendum or a dictation
 * report, and audits dictation reports. Finally it signals completion and deletes the store entry.
 * Checked failures go to handleException, which counts the failure on the stored entry, may move
 * it to a failure store, and reports a cancellation to the listener; the presence of the newer
 * service selects batch signing, otherwise only the leading item is signed through the older
 * service.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformerException;
import com.syrobex.multimethodreporting.lib.ReportConversionService1;
import com.syrobex.rwl.dictation.transfermanager.ReportMetaData.ReportType;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklistservice.lib.WorkflowServices4;
import com.syrobex.worklistservice.lib.WorkflowServices5;

import java.io.IOException;
import java.util.Date;

public class ReportUploadRunnable implements Runnable
{
    /**
     * Action text handed to the failure-store move when the report is given up on.
     */
    private static final String SIGN_ACTION = "sign the repor";

    private final WorkflowServices4 mWorkflowServices4;
    /**
     * May be null; null selects the older single-item service path, which refuses linked items.
     */
    private final WorkflowServices5 mWorkflowServices5;
    private final ReportConversionService1 mReportConversionService;
    private final WorklistAuditSender mAuditSender;
    private final Notifier mNotifier;
    private final ReportMetaData mMetaData;
    private final UploadListener mUploadListener;
    /**
     * Key of this report's entry in mSigningStore, used for removal, failure counting and
     * cancellation.
     */
    private final String mUniqueId;
    private final String mPacsUsername;
    private final DataStore< ReportMetaData > mSigningStore;

    public ReportUploadRunnable( final WorkflowServices4 workflowServices4,
                                 final WorkflowServices5 workflowServices5,
                                 final ReportConversionService1 reportConversionService,
                                 final ReportMetaData reportMetaData,
                                 final WorklistAuditSender auditSender,
                                 final Notifier notifier,
                                 final UploadListener uploadListener,
                                 final String uniqueId,
                                 final String pacsUsername,
                                 final DataStore< ReportMetaData > signingStore )
    {
        mWorkflowServices4 = workflowServices4;
        mWorkflowServices5 = workflowServices5;
        mReportConversionService = reportConversionService;
        mAuditSender = auditSender;
        mNotifier = notifier;
        mMetaData = reportMetaData;
        mUploadListener = uploadListener;
        mUniqueId = uniqueId;
        mPacsUsername = pacsUsername;
        mSigningStore = signingStore;
    }

    @Override
    public void run()
    {
        try
        {
            BasicMetaData basicMetaData = mMetaData.getBasicMetaData();
            boolean isAddendum = basicMetaData.isAddendum();
            String reportText = mMetaData.getReportText();

            ReportType reportType = mMetaData.getReportType();

            // Checked before conversion and before any listener call, so a rejected batch never
            // reports an upload start; handleException still counts it as a failure.
            if ( mWorkflowServices5 == null && !basicMetaData.getLinkedItems().isEmpty() )
            {
                throw new ReportUploadIllegalStateException( "Cannot send batch items to legacy service" );
            }

            if ( reportType == ReportType.CDA )
            {
                String organizationCode = mMetaData.getOrganizationCode();

                // The converted text replaces the CDA text for everything after this point; a
                // conversion failure stops the run before the upload is signalled as started.
                reportText = mReportConversionService.convertReport( organizationCode, reportText );
            }

            signalUploadStarted( basicMetaData );

            // Called after uploadStarted with force set to false, passing the addendum and linked
            // flags from the stored metadata.
            mUploadListener.ensureDictationStateExists( basicMetaData.getAllWorkflowItemIds(), basicMetaData.isAddendum(),
                                                        basicMetaData.isLinked(), false /*
                                                                                         * Force
                                                                                         * create
                                                                                         */);

            DebugUtilities.printTrace( "Sending the report text to the signing workflow service for " + basicMetaData.getLeadingItemId() +
                        " isAddendum: " + isAddendum );

            // This logs only the report text length at debug level.
            DebugUtilities.printDebug( "Report text length: " + ( reportText == null ? 0 : reportText.length() ) );

            long startTime = System.currentTimeMillis();

            // Only dictation reports are audited; addenda are signed without an audit event.
            if ( isAddendum )
            {
                doSignAddendumReport( basicMetaData, reportText );
            }
            else
            {
                doSignDictationReport( basicMetaData, reportText );

                auditReportSigning( basicMetaData );
            }

            DebugUtilities.printTrace( ">> Sending the report text for " + basicMetaData.getLeadingItemId() +
                        " to the signing workflow service took: " + ( System.currentTimeMillis() - startTime ) + " ms" );

            // Completion is signalled before the store entry is removed, so a failed removal
            // leaves the listener showing success while the entry remains for a later attempt.
            signalUploadComplete( basicMetaData );

            try
            {
                mSigningStore.remove( mUniqueId );
            }
            catch ( IOException e )
            {
                DebugUtilities.printException( "Unable to remove meta data file " + mUniqueId + ". " +
                                "Will need some cleanup or else the application " +
                                "will try to sign the report again at startup.", e );
            }
        }
        catch ( ServiceException e )
        {
            // Only these three checked exceptions reach handleException; runtime exceptions leave
            // run without a failure count or a cancellation event.
            handleException( e, "Unable to sign the report" );
        }
        catch ( CdaToHtmlTransformerException e )
        {
            handleException( e, "Unable to convert the CDA report to HTML report" );
        }
        catch ( ReportUploadIllegalStateException e )
        {
            handleException( e, "Cannot send batch items to legacy service" );
        }
    }

    /**
     * Sends one completion audit per workflow item, keyed by its accession number, so a batch of
     * three items gives three audit events.
     */
    private void auditReportSigning( final BasicMetaData basicMetaData )
    {
        for ( WorkflowItemId itemId : basicMetaData.getAllWorkflowItemIds() )
        {
            mAuditSender.auditDictationCompleted( itemId.getAccessionNumber() );
        }
    }

    private void signalUploadComplete( final BasicMetaData basicMetaData )
    {
        mUploadListener.uploadCompleted ( basicMetaData.getAllWorkflowItemIds() );
    }

    private void signalUploadStarted( final BasicMetaData basicMetaData )
    {
        mUploadListener.uploadStarted( basicMetaData.getAllWorkflowItemIds() );
    }

    /**
     * The newer service receives every item id and the linked flag, while the older one receives
     * only the leading id, so linked items are rejected again here before that call.
     */
    private void doSignAddendumReport( final BasicMetaData basicMetaData, final String reportText )
            throws ServiceException, ReportUploadIllegalStateException
    {
        if ( mWorkflowServices5 != null )
        {
            mWorkflowServices5.signAddendumReports( basicMetaData.getAllWorkflowItemIds(),
                new Date( basicMetaData.getCreationDate() ), reportText, basicMetaData.isLinked() );
        }
        else
        {
            if ( !basicMetaData.getLinkedItems().isEmpty() )
            {
                throw new ReportUploadIllegalStateException( "Should not have any linked items at that point !" );
            }
            mWorkflowServices4.signAddendumReport( basicMetaData.getLeadingItemId(),
                    new Date( basicMetaData.getCreationDate() ), reportText );
        }
    }

    /**
     * Same service choice as doSignAddendumReport, using the dictation-report signing calls.
     */
    private void doSignDictationReport( final BasicMetaData basicMetaData, final String reportText )
            throws ServiceException, ReportUploadIllegalStateException
    {

        if ( mWorkflowServices5 != null )
        {
            mWorkflowServices5.signDictationReports( basicMetaData.getAllWorkflowItemIds(),
                    new Date( basicMetaData.getCreationDate() ), reportText, basicMetaData.isLinked() );
        }
        else
        {
            if ( !basicMetaData.getLinkedItems().isEmpty() )
            {
                throw new ReportUploadIllegalStateException( "Cannot send batch items to legacy service" );
            }
            mWorkflowServices4.signDictationReport( basicMetaData.getLeadingItemId(),
                    new Date( basicMetaData.getCreationDate() ), reportText );
        }
    }

    /**
     * Logs the error, adds one to the stored failure count, then lets checkTooManyFailures decide
     * whether to give up. For the base message "Unable to sign the report", a fatal outcome moves
     * the entry to the failure store and tells the listener "Unable to sign the report. Please see
     * your PACS administrator."; otherwise the message promises a retry and the entry stays
     * queued.
     */
    private void handleException( final Exception e, final String baseExceptionMessage )
    {
        DebugUtilities.printException( baseExceptionMessage, e );

        String exceptionMessage = baseExceptionMessage + ".";

        try
        {
            // Incremented before the limit check so that this failure is included in it; if
            // incrementing fails, the check runs on the old count.
            MetaDataStoreUtils.incrementFailureCount( mSigningStore.getItem( mUniqueId ), ReportMetaData.class.getClass() );
        }
        catch ( IOException newException )
        {
            DebugUtilities.printException( "Could not increment failure count for SigningStore item: " + mUniqueId, newException );
        }

        boolean isFatalError = false;

        if ( TransferRunnableUtils.checkTooManyFailures( mSigningStore, mUniqueId, mPacsUsername,
                "Report could not be uploaded.", e, mNotifier, mMetaData.getBasicMetaData().toString() ) )
        {
            TransferRunnableUtils.moveToFailureStoreAndHandleException( mSigningStore, mUniqueId, SIGN_ACTION );

            exceptionMessage += " Please see your PACS administrator.";
            isFatalError = true;
        }
        else
        {
            exceptionMessage += " MelvaVo will try again in a few minutes.";
        }

        // The listener hears of every cancellation, fatal or not, with the store key and every
        // item id.
        mUploadListener.uploadCancelled ( mUniqueId, mMetaData.getBasicMetaData().getAllWorkflowItemIds(),
                                          exceptionMessage, isFatalError );
    }

    /**
     * Private checked type for a batch reaching a service that cannot sign batches.
     */
    private static class ReportUploadIllegalStateException extends Exception
    {
        ReportUploadIllegalStateException( final String message )
        {
            super( message );
        }
    }
}
