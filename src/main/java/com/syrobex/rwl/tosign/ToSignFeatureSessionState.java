/*
 * Holds the per-session state of the To Sign feature. The constructor picks one ToSignModule
 * according to which signing services the data service offers, and the class forwards closing
 * confirmation and session close to that module.
 */
package com.syrobex.rwl.tosign;

import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;

import java.util.List;

public class ToSignFeatureSessionState extends InteleWorklistFeatureSessionState {

    /**
     * Never null, because createToSigningModule falls back to ToSignModule.NULL_INSTANCE.
     */
    private final ToSignModule mToSignModule;

    public ToSignFeatureSessionState(PreferenceNodeInterface preferenceNode,
                                     SessionInfoProvider sessionInfoProvider,
                                     WorklistDataService dataService,
                                     InteleWorklistFeatureExtenderFactory extenderFactory) {
        mToSignModule = createToSigningModule(preferenceNode, sessionInfoProvider, dataService, extenderFactory);
        DebugUtilities.printTrace("<" + mToSignModule.getClass().getName() + "> Signing Worklist created");
    }

    public ToSignModule getToSignModule() {
        return mToSignModule;
    }

    @Override
    public void close() {
        super.close();
        // super.close() runs before the module is told that the session closed.
        mToSignModule.handleSessionClosed();
    }

    private static ToSignModule createToSigningModule(PreferenceNodeInterface preferenceNode, SessionInfoProvider sessionInfoProvider, WorklistDataService dataService,
                                                      InteleWorklistFeatureExtenderFactory extenderFactory) {
        // The choice is made in order. The Swing module is used when SigningServices2 exists and
        // the site does not use the legacy workflow application. Otherwise the web module is used
        // when SigningServices exists, and failing both, NULL_INSTANCE. For example, with both
        // services present and the legacy flag on, the web module is chosen.
        if (dataService.getSigningServices2() != null && !dataService.getSiteConfiguration().useLegacyWorkflowAppication()) {
            return new ToSignModuleSwingBased(dataService, preferenceNode, extenderFactory, sessionInfoProvider.getSessionIdTracker());
        }
        if (dataService.getSigningServices() != null) {
            return new ToSignModuleWebBased(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getSessionIdTracker(), dataService);
        }
        return ToSignModule.NULL_INSTANCE;
    }

    @Override
    public List confirmSessionClosing() {
        // Delegates to the module; NULL_INSTANCE answers with an empty list.
        return mToSignModule.confirmSessionClosing();
    }
}
