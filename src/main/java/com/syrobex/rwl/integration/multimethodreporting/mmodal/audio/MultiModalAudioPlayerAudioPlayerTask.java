package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutorMultiModalTask;
import com.mmodal.anymodaleditctrl2.IAudioPlayer;

/**
 * Typed view of an executor task; the inherited Object overload delegates to this one.
 */
public interface MultiModalAudioPlayerAudioPlayerTask extends MultiModalTaskExecutorMultiModalTask {

    /**
     * Runs this task against the given audio player.
     * @throws Exception if something goes wrong that M*Modal throws.
     */
    public abstract Object execute(IAudioPlayer audioPlayer) throws Exception;

    /**
     * Any other target type fails here with ClassCastException before the typed overload runs.
     */
    default Object execute(Object target) throws Exception {
        return execute((IAudioPlayer) target);
    }
}
