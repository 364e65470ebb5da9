/*
 * Exposes note operations (latest patient note and alert, order notes, adding an order note)
 * through one NoteService1 object that opens a fresh client for each call. The client is built
 * from the base URL, username and session id read from the session provider at call time. The
 * constructor builds that object once, and getNoteService1 hands it out, so callers never hold a
 * client themselves.
 */
package com.syrobex.rwl.dataservice.live;

import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.noteservice.lib.NoteClient;
import com.syrobex.noteservice.lib.NoteService1;
import com.syrobex.noteservice.lib.WorkflowPatientNoteAndAlert;
import com.syrobex.rwl.dataservice.NoteService;

import java.util.List;

public class LiveNoteService implements NoteService
{
    private final NoteServiceImpl mLiveService;

    public LiveNoteService(final SessionInfoProvider provider)
    {
        // Each method delegates to a newly created client instead of a cached one, so a session id
        // that changes in the provider is used on the next call.
        mLiveService = new NoteServiceImpl()
        {
            private final SessionInfoProvider mSessionInfoProvider = provider;

            @Override
            public WorkflowPatientNoteAndAlert getMostRecentPatientNoteAndAlert(String patientId) throws ServiceException
            {
                return createNoteClient().getMostRecentPatientNoteAndAlert(patientId);
            }

            @Override
            public List getOrderNotes(String orderId) throws ServiceException
            {
                return createNoteClient().getOrderNotes(orderId);
            }

            @Override
            public WorkflowOrderNote addOrderNote(WorkflowOrderNote note) throws ServiceException
            {
                return createNoteClient().addOrderNote(note);
            }
            private NoteService1 createNoteClient() throws ServiceException
            {
                // A ServiceException from client creation reaches the caller of the delegating
                // method unchanged.
                return NoteClient.createNoteServiceClient(mSessionInfoProvider.getBaseUrl(), mSessionInfoProvider.getUsername(), mSessionInfoProvider.getSessionId());
            }
        };
    }

    @Override
    public NoteService1 getNoteService1()
    {
        // Returns the same wrapper instance on every call.
        return mLiveService;
    }

    // Note service that creates a new client for every call.
    private interface NoteServiceImpl extends NoteService1
    {
    }
}
