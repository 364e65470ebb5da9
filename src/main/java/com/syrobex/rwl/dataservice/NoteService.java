/*
 * Gives access to a NoteService1; the shared NULL_INSTANCE answers null, so callers must
 * null-check the result.
 */
package com.syrobex.rwl.dataservice;

import com.syrobex.noteservice.lib.NoteService1;

/**
 * Note Service
 */
public interface NoteService {

    public NoteService NULL_INSTANCE = new NoteService() {
        @Override
        public NoteService1 getNoteService1() {
            return null;
        }
    };

    NoteService1 getNoteService1();
}
