/*
 * Adds a menu action that opens the external peer review worklist in a web launcher for the
 * current session. The constructor stores the session state and creates the action and the
 * launcher once. extendMenu wraps that one shared Action in a menu item, so disable greys out
 * every item built from it, and close shuts the launcher.
 */
package com.syrobex.rwl.externalpeerreview;

import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.webbrowser.WebLauncher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class ExternalPeerReviewWorklist {
    private final WebLauncher mWebLauncher;
    private final Action mLaunchAction;
    private final ExternalPeerReviewFeatureSessionState mPeerReviewFeatureSessionState;

    public ExternalPeerReviewWorklist(ExternalPeerReviewFeatureSessionState peerReviewFeatureSessionState) {
        mPeerReviewFeatureSessionState = peerReviewFeatureSessionState;
        mLaunchAction = createAction();
        mWebLauncher = ExternalPeerReviewUtils.createWebLauncher();
    }

    public void close() {
        mWebLauncher.close();
    }

    public void disable() {
        mLaunchAction.setEnabled(false);
    }

    public void extendMenu(MinimalMenuInterface minimalMenuInterface) {
        minimalMenuInterface.add(new JMenuItem(mLaunchAction));
    }

    private Action createAction() {
        return new AbstractAction("Launch Peer Review Worklist") {
            @Override
            public void actionPerformed(ActionEvent e) {
                launchPeerReviewWorklist();
            }
        };
    }

    private void launchPeerReviewWorklist() {
        // Without peer review session info no worklist URL can be built, so the click is ignored
        // silently.
        if (mPeerReviewFeatureSessionState.getPeerReviewSessionInfo() ==  null) {
            return;
        }

        try {
            // Navigates only while the window is hidden, so an already visible worklist is brought
            // up by setVisible without being reloaded.
            if (!mWebLauncher.isVisible()) {
                DebugUtilities.printTrace("Launching Peer Review Worklist");
                mWebLauncher.navigate(ExternalPeerReviewUtils.buildPeerReviewWorklistUrl(
                        mPeerReviewFeatureSessionState.getSessionInfoProvider().getBaseUrl(),
                        mPeerReviewFeatureSessionState.getExternalPeerReviewSystemUrl(),
                        mPeerReviewFeatureSessionState.getPeerReviewSessionInfo()));
            }
            mWebLauncher.setVisible(true);
        } catch (Exception ex) {
            // Exceptions from building the URL or launching are logged and not rethrown.
            DebugUtilities.printException("Error Launching Peer Review Worklist", ex);
        }
    }
}
