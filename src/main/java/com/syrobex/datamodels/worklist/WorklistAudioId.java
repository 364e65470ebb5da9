package com.syrobex.datamodels.worklist;

/**
 * An audio ID declares the means to uniquely identify the audio file in question.
 * Call the appropriate class constructor for your system to obtain one.
 */
public interface WorklistAudioId {
}
