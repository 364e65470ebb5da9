/*
 * Supplies the desktop side of order linking. The constructor reads the site configuration, the
 * user name and a same-patient searcher from the worklist data service once, and keeps a Swing
 * component that parents both the manual linking dialog and the modal progress dialog. Subclasses
 * provide the remaining strategy operations: stored and predefined linking information and the ids
 * of items already open. A failed same-patient search is logged and reported as an empty map, so
 * the linker goes on as if there were no candidates.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.collect.ImmutableMap;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.ui.OrderLinkingDialogBuilder;
import com.syrobex.rwl.util.SiteConfiguration;

import java.awt.Component;
import javax.swing.ImageIcon;
import java.awt.Window;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public abstract class AbstractOrderLinkingDataStrategy implements OrderLinkingDataStrategy {

    private final PreferenceNodeInterface mRootPreferences;
    private final SiteConfiguration mSiteConfiguration;
    private final Component mDialogParent;
    private final SamePatientOrderSearcher mSamePatientSearcher;
    private final String mUserName;
    private final LocalOrderStateTracker mLocalOrderStateTracker;
    private final WorklistDataService mWorklistDataService;

    public AbstractOrderLinkingDataStrategy(WorklistDataService worklistDataService,
                                            LocalOrderStateTracker clientWorklistOrderStateTracker,
                                            PreferenceNodeInterface rootPreferences, Component dialogParent) {
        mWorklistDataService = worklistDataService;
        mLocalOrderStateTracker = clientWorklistOrderStateTracker;
        // Site configuration and user name are captured here and never refreshed, so a later user
        // or configuration change on the service is not seen by this strategy.
        mSiteConfiguration = worklistDataService.getSiteConfiguration();
        mRootPreferences = rootPreferences;
        mDialogParent = dialogParent;
        mSamePatientSearcher = new SamePatientOrderSearcher(worklistDataService);
        // getUser() is dereferenced at construction, so the service must already have a user when
        // the strategy is built.
        mUserName = worklistDataService.getUser().getUsername();
    }

    public String getUserName() {
        return mUserName;
    }

    public LocalOrderStateTracker getLocalOrderStateTracker() {
        return mLocalOrderStateTracker;
    }

    /**
     * On ServiceException this returns an empty immutable map, and DefaultOrderLinker treats an
     * empty map as no candidates and links the leading order alone.
     */
    public Map searchOrdersForSamePatient(String patientId) {
        try {
            return mSamePatientSearcher.searchOrdersForPatient(patientId);
        } catch (ServiceException ex) {
            DebugManager.getDefault().printException("Error searching for same patient id " + patientId, ex);
            return ImmutableMap.of();
        }
    }

    /**
     * The dialog's return value is passed through unchanged, and DefaultOrderLinker reads a null
     * result as the user cancelling.
     */
    public LinkedOrders askForManualLinking(WorklistOrder leadingOrder, Set candidateLinkedOrders,
            PredefinedLinkedOrders predefinedOrders) {
        return OrderLinkingDialogBuilder.showOrderLinkingDialog(mDialogParent, leadingOrder,
                                                                candidateLinkedOrders, mRootPreferences,
                                                                mSiteConfiguration, predefinedOrders);
    }

    public ProgressDialogInterface createModalProgressDialog(String initialMessage) {
        // windowForComponent gives null when the component has no window ancestor, in which case
        // the progress dialog is created without an owner window.
        Window parent = SwingUtilities.windowForComponent(mDialogParent);
        ImageIcon logoImage = DesktopUtilitiesGuiCache.loadImage("logo32.png");
        String initialStatus = "Initiating order linking";
        // The caller's text is the dialog message, while the status line always starts with the
        // fixed text above until the linker updates it.
        ProgressDialog pDialog = new ProgressDialog(parent, initialMessage, initialStatus, logoImage, null);
        return pDialog;
    }

    public WorklistDataService getWorklistDataService() {
        return mWorklistDataService;
    }

}
