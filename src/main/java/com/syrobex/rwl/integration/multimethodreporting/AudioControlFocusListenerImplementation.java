/*
 * Implements the audio control focus callback as a no-op, so the listener interface is satisfied
 * without reacting to focus changes.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControlFocusListener;

public class AudioControlFocusListenerImplementation implements AudioControlFocusListener
{

    /**
     * There is no state to set up.
     */
    public AudioControlFocusListenerImplementation()
    {

    }

    /**
     * Called when the audio control gains focus.
     */
    @Override
    public void gainedFocus(final AudioControl audioControl, final StreamerState state)
    {
        // Nothing needed to do.
    }
}
