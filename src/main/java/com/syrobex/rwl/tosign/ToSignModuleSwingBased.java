/*
 * Swing variant of the To Sign module. It gives the base class a SigningServices wrapper over
 * SigningServices2 and delegates to a single ToSignSwingBased for session close, workflow mediator
 * wiring, closing confirmation and the tab body. createTabComponent appends a To Sign tab whose
 * body and header both come from that ToSignSwingBased.
 */
package com.syrobex.rwl.tosign;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.feature.TabbedPaneManager;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;
import com.syrobex.worklistservice.lib.SigningServices2;

import java.awt.Component;
import java.util.List;

public class ToSignModuleSwingBased extends AbstractToSignModule {

    private final ToSignSwingBased mToSignSwingBased;

    public ToSignModuleSwingBased(final WorklistDataService dataService,
                                  final PreferenceNodeInterface preferenceNode,
                                  final InteleWorklistFeatureExtenderFactory extenderFactory,
                                  final SessionIdTracker sessionIdTracker) {

        // The wrapper is built inside the super call, which must come before the ToSignSwingBased
        // is created.
        super(createSigningServicesWrapper(dataService.getSigningServices2()));

        mToSignSwingBased = new ToSignSwingBased(preferenceNode, dataService, extenderFactory, sessionIdTracker);
    }

    @Override
    public void handleSessionClosed() {
        mToSignSwingBased.handleSessionClosed();
    }

    @Override
    public void createTabComponent(TabbedPaneManager tabbedPaneManager) {
        // Appending the tab touches Swing components, so the event-thread check runs before
        // appendTab.
        EventQueueUtilities.ensureEventDispatcherThread();
        tabbedPaneManager.appendTab(
                "To Sign",
                GuiCache.loadImage("contract.png"),
                getTabComponent(),
                mToSignSwingBased.getTabHeaderComponent());

        DebugUtilities.printTrace("Swing ToSign tab added successfully.");
    }

    @Override
    public void setToSignWorklistControl(WorkflowMediatorControl workflowMediatorControl) {
        mToSignSwingBased.setWorkflowMediatorControl(workflowMediatorControl);
    }

    @Override
    public WorkflowMediatorListener getWorkflowMediatorListener() {
        return mToSignSwingBased.getWorkflowMediatorListener();
    }

    @Override
    public List confirmSessionClosing() {
        return mToSignSwingBased.confirmSessionClosing();
    }

    @Override
    public Component getTabComponent() {
        return mToSignSwingBased.getComponent();
    }

    private static SigningServices createSigningServicesWrapper(final SigningServices2 signingServices2) {
        return new SigningServices() {
            @Override
            public boolean isSigningAvailable() {
                // The answer is fixed when the wrapper is built. It reflects only whether
                // SigningServices2 was non-null at that point and never calls the service, so it
                // cannot throw ServiceException.
                return (signingServices2 != null);
            }
        };
    }
}
