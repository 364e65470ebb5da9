/*
 * Worklist feature that adds an audio playback panel for an order's dictations and addendums to
 * two views, the preview panel and the patient record panel. Each view's extender passes one order
 * to addAudioPlaybackComponent, which asks DictationPlaybackPanelBuilder for a panel and adds it
 * to the display container under a fixed title. Neither extender reads the session state or shared
 * state passed to its factory method.
 */
package com.syrobex.rwl.dictationplayback;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.AbstractPreviewPanelExtender;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.feature.PreviewPanelExtender.PreviewPanelContext;
import com.syrobex.rwl.orderlinking.LinkedOrders;

import javax.swing.JPanel;

public class DictationPlaybackWorklistFeature extends InteleWorklistFeature {

    private static final String FEATURE_NAME = "Dictation Playback";

    public DictationPlaybackWorklistFeature() {
        super(FEATURE_NAME);
    }

    @Override
    public PreviewPanelExtender createPreviewPanelExtender(InteleWorklistFeatureSessionState sessionState) {
       // For the preview panel, only the leading order of the linked orders gets a playback panel,
       // and the cast requires that order to be a WorklistOrder or a ClassCastException is thrown.
       return new AbstractPreviewPanelExtender() {
            @Override
            public void extendPatientOrderDisplay(LinkedOrders orderIds,
                                                  boolean studyIsOnThisNode,
                                                  OrderDisplayContainer orderDisplayContainer, 
                                                  PreviewPanelContext context) {
                addAudioPlaybackComponent((WorklistOrder) orderIds.getLeadingOrder(), orderDisplayContainer);
            }
        };
    }

    @Override
    public PatientRecordPanelExtender createPatientRecordPanelExtender(InteleWorklistFeatureSessionState sessionState,
                                                                          PatientRecordPanelSharedState sharedState) {
        // For the patient record panel, each order passed in is handled whatever its node or tab
        // flags are.
        return new AbstractPatientRecordPanelExtender() {
            @Override
            public void extendPatientOrderDisplay(WorklistOrder orderId,
                                                  boolean studyIsOnThisNode,
                                                  boolean inPreviewTab,
                                                  OrderDisplayContainer orderDisplayContainer) {
                addAudioPlaybackComponent(orderId, orderDisplayContainer);
            }
        };
    }

    private static void addAudioPlaybackComponent(WorklistOrder appointmentWithPisp,
                                                  OrderDisplayContainer orderDisplayContainer) {
        JPanel dictationPlaybackPanel = DictationPlaybackPanelBuilder.createAudioPanel(appointmentWithPisp);
        // A null panel from the builder means nothing is added, so the order shows no playback
        // section at all.
        if (dictationPlaybackPanel == null) {
            return;
        }
        orderDisplayContainer.addComponent(dictationPlaybackPanel, "Dictations and Addendums");
    }
}
