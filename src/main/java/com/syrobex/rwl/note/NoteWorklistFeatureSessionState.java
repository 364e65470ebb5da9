/*
 * Holds the note service and the note-creation permission for one session; both are set at
 * construction and only read afterwards.
 */
package com.syrobex.rwl.note;

import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;

public class NoteWorklistFeatureSessionState extends InteleWorklistFeatureSessionState
{
    private final NoteService mNoteService;
    private final boolean mAllowNoteCreation;

    public NoteWorklistFeatureSessionState(NoteService noteService, boolean allowNoteCreation)
    {
        mNoteService = noteService;
        mAllowNoteCreation = allowNoteCreation;
    }

    public boolean isNoteCreationAllowed()
    {
        return mAllowNoteCreation;
    }

    public NoteService getNoteService()
    {
        return mNoteService;
    }
}
