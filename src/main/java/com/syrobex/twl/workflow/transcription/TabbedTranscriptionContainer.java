/*
 * Keeps transcription panels as tabs in a shared JTabbedPane, which may also hold other tabs, and
 * reports tab selection and removal to one registered listener. showPanel inserts a panel after
 * the last non-transcription tab, installs a TranscriptionTabHeader and selects the panel.
 * removePanel takes a panel out again. Both methods set mDoNotFireEvent around their own pane
 * changes so the change and container listeners stay silent; the listener therefore hears only
 * about selections and removals made outside these two methods. Counting, highlighting and the
 * debug trace walk the tabs and consider only TranscriptionPanel components.
 */
package com.syrobex.twl.workflow.transcription;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.tab.CloseableTabHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedTranscriptionContainer implements TranscriptionContainer {
    private JTabbedPane mTabbedPane;
    private TabbedTranscriptionContainerListener mTranscriptionContainerListener;
    /**
     * Set while this class is changing the pane itself. Both pane listeners return early when it
     * is true, and showPanel treats finding it already set as a nested call.
     */
    private boolean mDoNotFireEvent;

    public TabbedTranscriptionContainer(JTabbedPane tabbedPane) {
        mTabbedPane = tabbedPane;
        // Forwards a selection change only when events are allowed, a listener is set and the
        // newly selected tab is a TranscriptionPanel. Selecting any other kind of tab is ignored.
        mTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (mDoNotFireEvent) {
                    return;
                }
                if (mTranscriptionContainerListener == null) {
                    return;
                }

                Component selectedComponent = mTabbedPane.getSelectedComponent();
                if (!(selectedComponent instanceof TranscriptionPanel)) {
                    return;
                }

                TranscriptionPanel transcriptionPanel = (TranscriptionPanel) selectedComponent;
                DebugManager.getDefault().printTrace("Transcription tab selected: " +
                        transcriptionPanel.getAssociatedTranscriptionistItemId());
                mTranscriptionContainerListener.tabSelected(transcriptionPanel);
            }
        });

        // Reports removal of TranscriptionPanel tabs that happens without going through
        // removePanel, because removePanel suppresses this callback.
        mTabbedPane.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentRemoved(ContainerEvent e) {
                if (mDoNotFireEvent) {
                    return;
                }
                Component component = e.getChild();
                if (!(component instanceof TranscriptionPanel)) {
                    return;
                }

                if (mTranscriptionContainerListener != null) {
                    mTranscriptionContainerListener.tabRemoved((TranscriptionPanel) component);
                }
            }
        });
    }

    @Override
    public void removePanel(TranscriptionPanel transcriptionPanel) {
        // The flag brackets the removal so the container listener does not echo this call back as
        // tabRemoved.
        mDoNotFireEvent = true;
        mTabbedPane.remove(transcriptionPanel);
        mDoNotFireEvent = false;

        DebugManager.getDefault().printTrace("Patient record tab removed: " +
                transcriptionPanel.getAssociatedTranscriptionistItemId());
        printOpenedTabs();
    }

    @Override
    public void showPanel(TranscriptionPanel transcriptionPanel) {
        // An inner call would clear the flag when it finishes, which would let the outer call's
        // own selection fire events, so a nested call is refused with an exception instead.
        if (mDoNotFireEvent) {
            throw new IllegalStateException(
                    "Recursive call to showPanel() detected. Are you calling viewOrder from within a viewOrder call?");
        }

        mDoNotFireEvent = true;

        // just show if we already added it
        if (mTabbedPane.indexOfComponent(transcriptionPanel) == -1) {
            // A panel that is not yet in the pane is inserted at the computed position, given its
            // closeable header, traced, and its window is made visible if hidden.
            int indexToAdd = getTranscriptionPanelInsertionIndex();
            mTabbedPane.insertTab(transcriptionPanel.getIntialTabName(), null, transcriptionPanel, null, indexToAdd);

            // Replaces the plain tab title with a TranscriptionTabHeader, which highlightPanel
            // later casts back to CloseableTabHeader.
            mTabbedPane.setTabComponentAt(mTabbedPane.indexOfComponent(transcriptionPanel),
                    new TranscriptionTabHeader(transcriptionPanel, transcriptionPanel.getIntialTabName(), null));

            DebugManager.getDefault().printTrace("Patient record tab created: " +
                    transcriptionPanel.getAssociatedTranscriptionistItemId());
            printOpenedTabs();

            // Opening a panel brings up its hosting window when that window exists but is hidden.
            // A pane that is not yet inside a window is left alone.
            Window window = SwingUtilities.getWindowAncestor(mTabbedPane);
            if (window != null && !window.isVisible()) {
                window.setVisible(true);
            }
        }

        // Selection happens while the flag is still set, so opening or re-showing a panel does not
        // fire tabSelected.
        mTabbedPane.setSelectedComponent(transcriptionPanel);
        transcriptionPanel.setFocusInEditor();
        mDoNotFireEvent = false;
    }

    /**
     * Returns the slot just after the last tab that is not a TranscriptionPanel. For example, tabs
     * [other, panel, other, panel] give 2 + 1 = 3. An empty pane gives 0, and a pane holding only
     * transcription panels leaves highestInsertIndex at 0 and gives 1.
     */
    private int getTranscriptionPanelInsertionIndex() {
        if (mTabbedPane.getTabCount() == 0) {
            return 0;
        }

        int highestInsertIndex = 0;
        for (int i = 0; i < mTabbedPane.getTabCount(); i++) {
            if (!(mTabbedPane.getComponentAt(i) instanceof TranscriptionPanel)) {
                highestInsertIndex = i;
            }
        }

        return highestInsertIndex + 1;
    }

    @Override
    public void setTabbedTranscriptionContainerListener(TabbedTranscriptionContainerListener listener) {
        mTranscriptionContainerListener = listener;
    }

    @Override
    public List confirmTranscriptionClosing(UniversalTranscriptionItemId universalTranscriptionItemId) {
        // Delegates straight to the listener set through setTabbedTranscriptionContainerListener,
        // so that listener must be set before this is called.
        return mTranscriptionContainerListener.confirmTranscriptionClosing(universalTranscriptionItemId);
    }

    @Override
    public void highlightPanel(TranscriptionPanel transcriptionPanel) {
        // Panels that are not in this pane are ignored. Otherwise every transcription tab is
        // visited, so the target is highlighted and all the others are cleared.
        int tabIndexToHighlight = mTabbedPane.indexOfComponent(transcriptionPanel);
        if (tabIndexToHighlight == -1) {
            return;
        }

        for (int i = 0; i < mTabbedPane.getTabCount(); i++) {
            if (mTabbedPane.getComponentAt(i) instanceof TranscriptionPanel) {
                // The cast relies on transcription tabs carrying the TranscriptionTabHeader that
                // showPanel installs.
                CloseableTabHeader tabHeader = (CloseableTabHeader) mTabbedPane.getTabComponentAt(i);
                tabHeader.setHighlighted(i == tabIndexToHighlight);
                tabHeader.revalidate();
            }
        }
    }

    @Override
    public int getNumberOfOpenPanels() {
        // Counts only TranscriptionPanel tabs; other tabs in the shared pane are excluded.
        return getAllTranscriptionistItemIds().size();
    }

    private void printOpenedTabs() {
        // Runs the event-dispatch-thread check first because the lines below read Swing tab state.
        EventQueueUtilities.ensureEventDispatcherThread();
        List ids = getAllTranscriptionistItemIds();
        DebugManager.getDefault().printTrace("Number of transcription tabs opened: " + ids.size() +
                (ids.isEmpty() ? "" : " -> " + ids));
    }

    /**
     * Collects item ids in tab order, skipping tabs that are not a TranscriptionPanel.
     */
    private List getAllTranscriptionistItemIds() {
        List ids = new ArrayList();
        for (int i = 0; i < mTabbedPane.getTabCount(); i++) {
            Component component = mTabbedPane.getComponentAt(i);
            if (!(component instanceof TranscriptionPanel)) {
                continue;
            }

            TranscriptionPanel transcriptionPanel = (TranscriptionPanel) component;
            ids.add(transcriptionPanel.getAssociatedTranscriptionistItemId());
        }
        return ids;
    }

    /**
     * Callback for tab events and for close confirmation. tabSelected and tabRemoved are not
     * raised for changes made by showPanel or removePanel.
     */
    public interface TabbedTranscriptionContainerListener {
        void tabRemoved(TranscriptionPanel removedPanel);
        void tabSelected(TranscriptionPanel selectedPanel);
        List confirmTranscriptionClosing(UniversalTranscriptionItemId universalTranscriptionItemId);
    }
}
