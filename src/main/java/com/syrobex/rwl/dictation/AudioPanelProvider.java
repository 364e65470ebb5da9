package com.syrobex.rwl.dictation;

import com.syrobex.rwl.workflow.patientrecord.AudioPanelProducer;

/**
 * Hands out the AudioPanelProducer for its caller.
 */
public interface AudioPanelProvider {
	AudioPanelProducer getAudioPanelProducer();
}
