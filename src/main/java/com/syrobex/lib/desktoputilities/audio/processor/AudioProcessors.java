/*
 * Builds an automatic gain controller for a capture line with fixed settings. Samples at 85% of
 * full scale or more count as high and those from 25% count as low. The 12.5% silence floor is
 * scaled by the current gain. Decisions are made over windows of 300 milliseconds of audio.
 */
package com.syrobex.lib.desktoputilities.audio.processor;

import com.syrobex.lib.desktoputilities.audio.gaincontrol.GainControl;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

public class AudioProcessors {
	
	public static final double HIGH_SOUND_LEVEL = .85;
	public static final double LOW_SOUND_LEVEL = .25;
	public static final double SILENCE_SOUND_LEVEL = .125;
	
	public static final int MILLISECONDS_TO_ANALYZE = 300;
	
	private AudioProcessors() {
	}
	
	public static AudioProcessor createAutomaticGainController(final GainControl pGainControl, final TargetDataLine pAudioDataLine) {
	    // The callback reports how many bytes the line has buffered, so the controller can discard
	    // them after it changes the gain.
	    return AutomaticGainController.buildAutomaticGainController(HIGH_SOUND_LEVEL, LOW_SOUND_LEVEL, SILENCE_SOUND_LEVEL, pGainControl, pAudioDataLine.getFormat(), MILLISECONDS_TO_ANALYZE, new AvailableBytesProvider() {
	    	
	    	private final DataLine mDataLine = pAudioDataLine;
	    	
	    	@Override
	    	public int available() {
	    		if (mDataLine == null) {
	    			return 0;
	    		}
	    		
	    		return mDataLine.available();
	    	}
	    });
	}
}
