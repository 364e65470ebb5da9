/*
 * Shows worklist documents in a separate tabbed frame, with one CardLayout panel per document type
 * kept in mDocumentPanels; only the scanned document tab is created. show swaps a rendered
 * component into its type's panel, then decides from the ShowType whether to raise the frame,
 * reading the roaming preference when asked to. A session listener hides the frame when the
 * session is about to invalidate and shows it again on renewal. The constructor and show must run
 * on the event dispatch thread.
 */
package com.syrobex.rwl.documentviewer;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.workflow.scanneddoc.ui.RenderedComponent;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class WindowedDocumentViewer implements WorklistDocumentViewer {
    private static final Dimension DEFAULT_SIZE = new Dimension(1024, 768);

    private final JFrame mFrame;
    private final JTabbedPane mTabbedPane;
    /**
     * Maps DocumentType to its tab panel; show and clear cast the result without a null check, so
     * they need the type's tab to exist and must not be called after dispose empties the map.
     */
    private final Map mDocumentPanels;

    /**
     * Kept in a field because the tracker registers it weakly, and this reference keeps it alive
     * for the viewer's lifetime.
     */
    private final SessionIdListener mSessionIdListener;
    private final SessionIdTracker mSessionIdTracker;

    private final PreferenceNodeInterface mRoamingPreferenceNode;
    
    public WindowedDocumentViewer(PreferenceNodeInterface systemPreferences, PreferenceNodeInterface roamingPrefs,
            SessionIdTracker sessionIdTracker) {
        EventQueueUtilities.ensureEventDispatcherThread();

        mFrame = new JFrame();
        initFrame(systemPreferences);

        mRoamingPreferenceNode = roamingPrefs;
        
        mTabbedPane = new JTabbedPane();
        mFrame.setContentPane(mTabbedPane);

        mDocumentPanels = Maps.newHashMap();
        createTab("Scanned Documents", DocumentType.SCANNED_DOC);

        mSessionIdTracker = sessionIdTracker;
        mSessionIdListener = createSessionIdListener();
        mSessionIdTracker.addWeakSessionIdListener(mSessionIdListener);
    }

    @Override
    public void dispose() {
        mDocumentPanels.clear();
        mFrame.setVisible(false);
        mFrame.dispose();
    }

    @Override
    public void show(UniversalWorkflowItemId id, DocumentType type, RenderedComponent component, ShowType showType) {
        EventQueueUtilities.ensureEventDispatcherThread();

        JPanel tabPanel = (JPanel) mDocumentPanels.get(type);
        // Clearing first keeps a single card in the panel, so the new component is the one
        // displayed.
        tabPanel.removeAll();
        tabPanel.add((Component) component.getComponent(), type.toString());
        tabPanel.revalidate();
        mTabbedPane.revalidate();

        boolean show;
        switch (showType) {
            case ALWAYS_SHOW:
                show = true;
                break;
            case FOLLOW_PREFERENCE:
                if (shouldShowDocumentViewerWindow()) {
                    show = true;
                    break;
                }
                // Preference says no: keep the window as it currently is
            case FOLLOW_CURRENT_STATE:
                // True only for a visible, non-iconified frame, where deiconify and setVisible
                // leave it unchanged and only the repaint matters.
                show = !GuiUtilities.isIconified(mFrame) && mFrame.isVisible();
                break;
            default:
                throw new IllegalStateException("Unkown show type " + showType);
        }
        if (show) {
            GuiUtilities.deiconify(mFrame);
            mFrame.setVisible(true);
        }

        mFrame.repaint();
    }
    
    @Override
    public void clear(DocumentType type) {
        JPanel tabPanel = (JPanel) mDocumentPanels.get(type);
        tabPanel.removeAll();
        tabPanel.revalidate();
        mFrame.repaint();
    }
    
    public JFrame getFrame() {
        return mFrame;
    }

    private boolean shouldShowDocumentViewerWindow() {
        return DocumentViewerPreferenceUtils.shouldShowDocumentViewerWindow(mRoamingPreferenceNode);
    }

    private void createTab(String tabTitle, DocumentType type) {
        JPanel tabbedTabPanel = new JPanel(new CardLayout());
        mDocumentPanels.put(type, tabbedTabPanel);
        mTabbedPane.addTab(tabTitle, tabbedTabPanel);
    }

    private void initFrame(PreferenceNodeInterface systemPreferences) {
        WindowPreferenceUtils.initAndRegister("Windowed Document Viewer", mFrame, DEFAULT_SIZE, systemPreferences);
        mFrame.setIconImage(DesktopUtilitiesGuiCache.loadImage("logo32.png").getImage());
        mFrame.setTitle("Document Viewer");
        // Closing only hides the frame, so it stays displayable and a later show or session
        // renewal can bring it back.
        mFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }

    private SessionIdListener createSessionIdListener() {
        return new SessionIdListener() {
            @Override
            public void sessionIdRenewed() {
                // A disposed frame is not displayable, so renewal never reopens it after dispose;
                // otherwise the frame is shown even if it was hidden before invalidation.
                if (mFrame.isDisplayable()) {
                    mFrame.setVisible(true);
                }
            }

            @Override
            public void sessionIdWillInvalidate() {
                mFrame.setVisible(false);
            }
        };
    }
}
