/*
 * Marks the shared local state tracker contract as the transcription-specific one, with no added
 * methods.
 */
package com.syrobex.twl.localstate;

import com.syrobex.lib.desktoputilities.localstate.LocalStateTracker;

public interface LocalTranscriptionStateTracker extends LocalStateTracker {
}
