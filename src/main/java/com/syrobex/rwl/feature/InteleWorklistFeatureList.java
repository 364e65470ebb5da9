/*
 * Builds, once at construction, the ordered and immutable list of worklist features this account
 * may use, and getActiveFeatures hands back that same list. Three features are added on every
 * path: order summary, dictation playback and order history. Each other feature depends on an
 * account privilege, and some also depend on server or site configuration or on the platform.
 * Features go into the list in the order the constructor reaches them. The note, scanned-document
 * and to-sign checks sit in helpers that call printTrace with the reason whenever they skip a
 * feature.
 */
package com.syrobex.rwl.feature;

import static com.syrobex.lib.logging.DebugUtilities.printTrace;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.rwl.criticalresult.CriticalResultWorklistFeature;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictationplayback.DictationPlaybackWorklistFeature;
import com.syrobex.rwl.externalpeerreview.ExternalPeerReviewWorklistFeature;
import com.syrobex.rwl.impression.ImpressionWorklistFeature;
import com.syrobex.rwl.note.NoteWorklistFeature;
import com.syrobex.rwl.orderinfo.OrderHistoryWorklistFeature;
import com.syrobex.rwl.orderinfo.OrderSummaryWorklistFeature;
import com.syrobex.rwl.overview.OverviewWorklistFeature;
import com.syrobex.rwl.report.ReportWorklistFeature;
import com.syrobex.rwl.tosign.ToSignFeature;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocFeature;
import com.syrobex.rwl.workflowquality.PeerReviewWorklistFeature;
import com.syrobex.rwl.workflowquality.TechReviewWorklistFeature;
import com.syrobex.tools.lib.PlatformUtilities;

public class InteleWorklistFeatureList {

    /**
     * Keeps the insertion order of the builder and never changes after the constructor assigns it.
     */
    private final ImmutableList mActiveFeatures;

    public InteleWorklistFeatureList(ImmutableSet accountPrivileges,
                                     WorklistDataService dataService,
                                     InteleWorklistFeatureExtenderFactory extenderFactory) {
        ImmutableList.Builder builder = ImmutableList.builder();
        // Order summary is added on every path and is always the first entry.
        builder.add(new OrderSummaryWorklistFeature());
        if (accountPrivileges.contains(PrivilegeSet.VIEW_REPORT)) {
            builder.add(new ReportWorklistFeature());
        }
        builder.add(new DictationPlaybackWorklistFeature());
        if (accountPrivileges.contains(PrivilegeSet.VIEW_EIT_IMPRESSIONS)) {
            builder.add(new ImpressionWorklistFeature());
        }
        if (accountPrivileges.contains(PrivilegeSet.COMMUNICATE_CRITICAL_RESULTS)) {
            builder.add(new CriticalResultWorklistFeature());
        }
        builder.add(new OrderHistoryWorklistFeature());

        // The helper may add nothing, so the note feature, when present, always follows order
        // history and precedes the peer review features.
        addNoteFeature(accountPrivileges, dataService, builder);

        if (accountPrivileges.contains(PrivilegeSet.PERFORM_PEER_REVIEW)) {
            // The site setting is read only for accounts with PERFORM_PEER_REVIEW, and exactly one
            // of the two peer review features is added. For example, a reviewer at a site where
            // getUseExternalPeerReviewSystem() is true gets ExternalPeerReviewWorklistFeature and
            // never PeerReviewWorklistFeature.
            if (dataService.getSiteConfiguration().getUseExternalPeerReviewSystem()) {
                builder.add(new ExternalPeerReviewWorklistFeature());
            } else {
                builder.add(new PeerReviewWorklistFeature());
            }
        }
        if (accountPrivileges.contains(PrivilegeSet.PERFORM_IMAGE_QUALITY_REVIEW)) {
            builder.add(new TechReviewWorklistFeature());
        }
        if (accountPrivileges.contains(PrivilegeSet.WORKLIST_OVERVIEW_TAB)) {
            builder.add(new OverviewWorklistFeature());
        }

        addScannedDocFeature(accountPrivileges, dataService, builder);
        addToSignFeature(accountPrivileges, builder, extenderFactory);
        // The list is frozen here; nothing can be added after construction.
        mActiveFeatures = builder.build();
    }

    /**
     * Adds ScannedDocFeature only when the account has VIEW_SCANNED_DOCUMENTS and
     * getScannedDocumentService1() returns non-null. The privilege is tested first, so the data
     * service is not queried for accounts without it. Each refusal traces its own cause.
     */
    private static void addScannedDocFeature(ImmutableSet accountPrivileges, WorklistDataService dataService,
            ImmutableList.Builder builder) {

        if (accountPrivileges.contains(PrivilegeSet.VIEW_SCANNED_DOCUMENTS)) {
            // Add the feature only when the service is configured.
            if (dataService.getScannedDocumentService().getScannedDocumentService1() != null) {
                builder.add(new ScannedDocFeature());
            } else {
                printTrace(
                    "Scanned Documents feature is disabled because the server is not configured for scanned documents.");
            }
        } else {
            printTrace("Scanned Documents feature is disabled because the user does not have the "
                       + PrivilegeSet.VIEW_SCANNED_DOCUMENTS + " privilege.");
        }
    }

    /**
     * Uses the same two-step test as the scanned-document helper, but with VIEW_NOTES and
     * getNoteService1(). Without the privilege the service is never queried.
     */
    private static void addNoteFeature(ImmutableSet accountPrivileges, WorklistDataService dataService,
                                       ImmutableList.Builder builder) {
        if (accountPrivileges.contains(PrivilegeSet.VIEW_NOTES)) {
            // Add the feature only when the service is configured.
            if (dataService.getNoteService().getNoteService1() != null) {
                builder.add(new NoteWorklistFeature());
            } else {
                printTrace("Note feature is disabled because the server is not configured for notes.");
            }
        } else {
            printTrace("Note feature is disabled because the user does not have the " + PrivilegeSet.VIEW_NOTES
                       + " privilege.");
        }
    }

    /**
     * Uses guard clauses. The privilege is checked before the platform, so an account without
     * DICTATE_REPORT on macOS traces only the privilege message. The extender factory reaches only
     * ToSignFeature.
     */
    private static void addToSignFeature(ImmutableSet accountPrivileges,
                                         ImmutableList.Builder builder,
                                         InteleWorklistFeatureExtenderFactory extenderFactory) {
        if (!accountPrivileges.contains(PrivilegeSet.DICTATE_REPORT)) {
            printTrace("To Sign feature is disabled because the user does not have the " + PrivilegeSet.DICTATE_REPORT
                       + " privilege.");
            return;
        }
        if (PlatformUtilities.isMacOSX()) {
            printTrace("Running on OSX. To Sign feature will be disabled.");
            return;
        }
        builder.add(new ToSignFeature(extenderFactory));
    }

    /**
     * Returns the same immutable instance on every call.
     */
    public ImmutableList getActiveFeatures() {
        return mActiveFeatures;
    }
}
