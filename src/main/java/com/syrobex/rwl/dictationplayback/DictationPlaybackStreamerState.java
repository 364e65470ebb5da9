/*
 * A streamer state that never records: every record request, on or off, goes to trapSetRecord with
 * the shared manager.
 */
package com.syrobex.rwl.dictationplayback;

import com.syrobex.lib.desktoputilities.audio.BasicStreamerState;
import com.syrobex.lib.desktoputilities.audio.SoundStreamer;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;

/**
 * streamer state to trap set record calls
 */
public final class DictationPlaybackStreamerState extends BasicStreamerState {

    public final StreamerStateManager manager;

    public DictationPlaybackStreamerState(SoundStreamer player, SoundStreamer recorder,
            StreamerStateManager manager) {
        super(player, recorder);
        this.manager = manager;
    }

    /**
     * Super is not called, so recording never starts in this state.
     */
    @Override
    public void setRecord(boolean record) {
        DictationPlaybackPanelBuilder.trapSetRecord(manager, this, record);
    }
}
