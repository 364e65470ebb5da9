/*
 * Drives a template matching frame on the Swing event thread through a save that hits a conflict,
 * answers the conflict dialog, and counts how often the frame tells its listener that it closed. A
 * persister subclass reports the conflict map one event-thread turn after the save starts. It also
 * captures the callback of any forced save, so the test decides when that save succeeds. Each test
 * first runs saveIntoAConflictAnswered, which builds a fresh frame, before it asserts anything on
 * mClosed or mForceSaveListener.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRowImpl;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The frame tells its listeners it closed only when it does close: a save conflict answered with
 * Cancel keeps it open, and one answered with Override closes it once the forced save succeeds.
 */
class ManageTemplateMatchingFrameTest {

    /**
     * Counts close notifications; the frame listener added in the helper increments it once per
     * notification.
     */
    private final AtomicInteger mClosed = new AtomicInteger();
    /**
     * Holds the callback handed to forceSaveTemplateAssociations, so the test can complete the
     * forced save itself; it stays null if the frame never forces a save.
     */
    private final AtomicReference<CallListener> mForceSaveListener = new AtomicReference<>();
    /**
     * A single conflicting row keyed by template id "t1", returned as the success result of the
     * ordinary save so that the conflict dialog appears.
     */
    private final Map mConflicts = Collections.singletonMap("t1", new ManageTemplateRowImpl(
            new MultiModalTemplatePreview("t1", "Chest", "<normal/>", true), new TemplateAssociation("t1", "Chest")));
    private ManageTemplateMatchingFrame mFrame;

    /**
     * Builds the frame and presses OK on the event thread, then polls from the test thread for the
     * conflict dialog. It presses the button labelled answer and finally drains the event queue.
     */
    private void saveIntoAConflictAnswered(String answer) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TemplatePersister persister = new TemplatePersister(null, null, null) {
                @Override
                public void saveTemplateAssociations(List rows, CallListener listener) {
                    // Posted with invokeLater rather than called directly, so the conflict arrives
                    // only after the OK click handler has returned.
                    SwingUtilities.invokeLater(() -> listener.handleSuccess(mConflicts));
                }

                @Override
                public void forceSaveTemplateAssociations(Map conflictingRows, CallListener listener) {
                    // Never calls back here; the test completes or abandons the forced save
                    // itself.
                    mForceSaveListener.set(listener);
                }
            };
            // Returns a fixed session id; the listener methods do nothing because the session
            // never changes during the test.
            SessionIdTracker tracker = new SessionIdTracker() {
                public String getSessionId() {
                    return "session";
                }

                public void addWeakSessionIdListener(SessionIdListener listener) {
                }

                public void removeSessionIdListener(SessionIdListener listener) {
                }
            };
            mFrame = new ManageTemplateMatchingFrame(GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()),
                    persister, tracker, Collections::emptyList, true);
            mFrame.addManageTemplateFrameListener(mClosed::incrementAndGet);
            find(mFrame.getDialog(), "OK").doClick();
        });
        AbstractButton button = null;
        // Polls every 50 ms for up to 10 seconds for a showing conflict dialog. If none appears,
        // button stays null and building answerButton::doClick below throws a NullPointerException
        // on the test thread.
        for (long end = System.currentTimeMillis() + 10000; button == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window window : Window.getWindows()) {
                if (window instanceof SaveTemplateAssociationConflictDialog && window.isShowing()) {
                    button = find(window, answer);
                }
            }
        }
        final AbstractButton answerButton = button;
        SwingUtilities.invokeAndWait(answerButton::doClick);
        // An empty task queued behind the click, so this call returns only after the events the
        // click posted have run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Depth-first search of the component tree for the first button whose text equals text
     * exactly, descending into nested containers; returns null when no button matches.
     */
    private static AbstractButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = find((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void cancellingAConflictTellsNoListenerOfAClose() throws Exception {
        saveIntoAConflictAnswered("Cancel");

        assertEquals(0, mClosed.get());
        // Closes the frame only after the count has been checked, so this close cannot affect the
        // assertion above.
        SwingUtilities.invokeAndWait(mFrame::close);
    }

    @Test
    void overridingAConflictTellsTheListenersOnceTheForcedSaveSucceeds() throws Exception {
        saveIntoAConflictAnswered("Override");

        assertEquals(0, mClosed.get());
        assertTrue(mForceSaveListener.get() != null);
        // Completing the forced save on the event thread with an empty conflict map is what must
        // produce the single close notification.
        SwingUtilities.invokeAndWait(() -> mForceSaveListener.get().handleSuccess(Collections.emptyMap()));
        assertEquals(1, mClosed.get());
    }
}
