/*
 * Sets up the notes feature for a worklist session. createSessionState checks the user's
 * privileges once and stores the note service with a note-creation flag in a
 * NoteWorklistFeatureSessionState. The two extender factories read that state back, so they expect
 * the object that createSessionState built. The preview extender gets only the note service, while
 * the patient record extender also gets the creation flag.
 */
package com.syrobex.rwl.note;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.user.JobFunctionType;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;

import java.io.File;

public class NoteWorklistFeature extends InteleWorklistFeature
{
    private static final String FEATURE_NAME = "Notes";
    /**
     * The key order gives the checkbox order in the new-note form, and the values are the checkbox
     * labels.
     */
    public static final ImmutableMap<JobFunctionType, String> AUDIENCE_REGISTRY = ImmutableMap.of(
            JobFunctionType.RADIOLOGIST, "Radiologists", JobFunctionType.TECHNOLOGIST, "Technologists");

    public NoteWorklistFeature()
    {
        super(FEATURE_NAME);
    }

    @Override
    public NoteWorklistFeatureSessionState createSessionState(ImmutableSet privileges,
            SessionInfoProvider sessionInfoProvider, WorklistDataService dataService, LocalOrderStateTracker localOrderTracker,
            PreferenceNodeInterface preferenceNode, File localImageDirectory)
    {
        // Only MODIFY_NOTES grants note creation, and the result is fixed for the whole session.
        boolean privilegeToCreateNote = privileges.contains(PrivilegeSet.MODIFY_NOTES);
        // Both branches only write a trace line; the flag passed to the session state is the only
        // thing that differs between them.
        if (privilegeToCreateNote) {
            DebugUtilities.printTrace("User has the privilege to create notes");
        } else {
            DebugUtilities.printTrace("User does not have the privilege to create notes");
        }
        return new NoteWorklistFeatureSessionState(dataService.getNoteService(), privilegeToCreateNote);
    }

    @Override
    public PreviewPanelExtender createPreviewPanelExtender(InteleWorklistFeatureSessionState featureSessionState)
    {
        // The cast assumes the session state came from this feature's createSessionState.
        NoteWorklistFeatureSessionState noteSessionState = (NoteWorklistFeatureSessionState)featureSessionState;
        // Only the note service is passed here, so the preview panel never learns whether the user
        // may create notes.
        return new NotePreviewPanelExtender(noteSessionState.getNoteService());
    }

    @Override
    public PatientRecordPanelExtender createPatientRecordPanelExtender(InteleWorklistFeatureSessionState featureSessionState,
            PatientRecordPanelSharedState sharedState)
    {
        // This uses the same cast as the preview factory, so it expects the same session state
        // type.
        NoteWorklistFeatureSessionState noteSessionState = (NoteWorklistFeatureSessionState)featureSessionState;
        // The creation flag reaches OrderNotePanelManager through the extender as
        // noteEditingAllowed.
        return new NotePatientRecordPanelExtender(noteSessionState.getNoteService(), noteSessionState
                .isNoteCreationAllowed());
    }
}
