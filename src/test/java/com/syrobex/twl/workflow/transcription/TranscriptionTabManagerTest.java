/*
 * Wires a real TranscriptionTabManager into a TranscriptionWorkflowMediator, then opens one
 * dictation on the Swing event thread. It checks the panel shown, its tab title, edit tracking and
 * the close sequence. The container keeps shown panels in mShown, while the locker and discard
 * prompt log to mEvents. The remaining collaborators are reflective proxies returning null, or the
 * empty implementations the libraries provide.
 */
package com.syrobex.twl.workflow.transcription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.worklist.WorklistTabSelector;
import com.syrobex.lib.preferences.NullPreferenceNodeInterface;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.localstate.DefaultLocalTranscriptionStateTracker;
import com.syrobex.twl.workflow.mediator.Locker;
import com.syrobex.twl.workflow.mediator.TranscriptionWorkflowMediator;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Opening a dictation for transcription shows its screen under the patient's name, editable once
 * the lock is held; an edited report is what closing the screen asks about.
 */
class TranscriptionTabManagerTest {

    private final List<String> mEvents = new ArrayList<>();
    private final List<TranscriptionPanel> mShown = new ArrayList<>();
    private boolean mDiscardAccepted;

    /**
     * Every method of the proxy returns null, which works for void and object results; a method
     * with a primitive result would throw NullPointerException when the null is unboxed.
     */
    private static <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, args) -> null));
    }

    /**
     * Each call builds a new item with dictation id D1 and one order; the final assertion calls it
     * a second time only to get the expected getUiString text.
     */
    private static TranscriptionistWorklistItem createItem() {
        TranscriptionistOrderMetadata order = new TranscriptionistOrderMetadata();
        order.setProperty(TranscriptionistOrderMetadata.AccessionNumber, "A1");
        order.setProperty(TranscriptionistOrderMetadata.PatientId, "PID");
        order.setProperty(TranscriptionistOrderMetadata.PatientName, new WorklistPersonName("Jane", "Doe"));
        order.setProperty(TranscriptionistOrderMetadata.RequestedProcedureList, Collections.EMPTY_LIST);
        TranscriptionistWorklistItem item = new TranscriptionistWorklistItem();
        item.setProperty(TranscriptionistWorklistItem.TranscriptionItemId, new PacsTranscriptionistItemId("D1"));
        item.setProperty(TranscriptionistWorklistItem.DictationDate, new Date());
        item.setProperty(TranscriptionistWorklistItem.IsAddendum, Boolean.FALSE);
        item.setProperty(TranscriptionistWorklistItem.OrderMetadataList, List.of(order));
        return item;
    }

    private TranscriptionWorkflowMediator createMediator() {
        TranscriptionWorkflowMediator mediator = new TranscriptionWorkflowMediator(
                new DefaultLocalTranscriptionStateTracker(1000, TimeProvider.DEFAULT, ImmutableList.of()), changedItems -> {
                    mEvents.add("asked " + changedItems);
                    return mDiscardAccepted;
                });
        mediator.setLocker(new Locker() {
            public void acquireLock(TranscriptionistWorklistItem item) {
                mEvents.add("lock " + item.getDictationId());
            }

            public void cancelLock(TranscriptionistItemId id) {
                mEvents.add("unlock " + id);
            }
        });
        TranscriptionTabManager manager = new TranscriptionTabManager(proxy(TranscriptionistDataService.class), null,
                new NullPreferenceNodeInterface(),
                new TranscriptionContainer() {
                    public void showPanel(TranscriptionPanel panel) {
                        // The contains check keeps one entry per panel even if showPanel is called
                        // again for it, so mShown.size() counts panels, not calls.
                        if (!mShown.contains(panel)) {
                            mShown.add(panel);
                        }
                    }

                    public void removePanel(TranscriptionPanel panel) {
                        mShown.remove(panel);
                    }

                    public void highlightPanel(TranscriptionPanel panel) {
                    }

                    // Returns no closing reasons, so the single reason in the asked event does not
                    // come from this container.
                    public List confirmTranscriptionClosing(UniversalTranscriptionItemId id) {
                        return Collections.EMPTY_LIST;
                    }

                    public int getNumberOfOpenPanels() {
                        return mShown.size();
                    }

                    public void setTabbedTranscriptionContainerListener(
                            TabbedTranscriptionContainer.TabbedTranscriptionContainerListener listener) {
                    }
                }, AudioPanelProducer.EMPTY_PANEL_PRODUCER, DictionaryProvider.EMPTY_PROVIDER, new Repository.NullRepository(),
                proxy(WorklistTabSelector.class));
        // Manager and mediator are linked both ways: the manager gets the mediator as its control,
        // and the mediator gets the manager's module subsystem as a transcription module.
        manager.setTranscriptionControl(mediator);
        mediator.addTranscriptionModule(manager.getTranscriptionModuleSubSystem());
        return mediator;
    }

    /**
     * Searches depth-first for the first editable, enabled JTextArea. It returns null if there is
     * none, in which case the setText call at the call site throws and the test fails.
     */
    private static JTextComponent findEditor(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTextArea && ((JTextArea) child).isEditable() && child.isEnabled()) {
                return (JTextComponent) child;
            }
            if (child instanceof Container) {
                JTextComponent found = findEditor((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void anOpenedDictationIsShownEditedAndClosed() throws Exception {
        // invokeAndWait runs the body on the event thread and rethrows any failure wrapped in
        // InvocationTargetException. The lambda cannot throw checked exceptions, so the open is
        // wrapped in IllegalStateException.
        SwingUtilities.invokeAndWait(() -> {
            TranscriptionWorkflowMediator mediator = createMediator();
            UniversalTranscriptionItemId id;
            try {
                id = mediator.openAndAcquireLock(createItem());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            assertEquals(1, mShown.size());
            TranscriptionPanel panel = mShown.get(0);
            // The tab title is expected in family-name, comma, given-name form, built from the
            // order's patient name.
            assertEquals("Doe, Jane", panel.getIntialTabName());
            assertFalse(panel.hasTranscriptionChanged());

            findEditor(panel).setText("No acute findings.");
            // Setting text in the editor is enough for the panel to report a changed
            // transcription.
            assertTrue(panel.hasTranscriptionChanged());

            // Accepting the discard lets closing go ahead: the panel leaves the container, and the
            // events show the lock, one question with a transcription-context reason, then the
            // unlock.
            mDiscardAccepted = true;
            assertTrue(mediator.confirmAndClose(id));
            assertEquals(0, mShown.size());
            assertEquals(List.of("lock D1", "asked [ClosingMetadata: reason:[Transcription of " + createItem().getUiString() + "] with context: TRANSCRIPTION]", "unlock D1"),
                    mEvents);
        });
    }
}
