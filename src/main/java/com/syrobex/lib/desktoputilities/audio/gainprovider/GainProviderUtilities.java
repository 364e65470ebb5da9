/*
 * Turns a configured gain string into a gain provider. A null value, or "auto" in any case with
 * surrounding whitespace ignored, gives a mutable provider that starts at the default gain of 0.5.
 * Any other value is parsed into a provider whose gain is fixed.
 */
package com.syrobex.lib.desktoputilities.audio.gainprovider;

import com.syrobex.lib.logging.DebugUtilities;

public class GainProviderUtilities {
	
	public static final float DEFAULT_MICROPHONE_GAIN = .5f;
	
	public static final String AUTO_MODE_VALUE = "auto";
	
	public static GainProvider createDefaultGainProvider() {
		return createGainProvider(String.valueOf(DEFAULT_MICROPHONE_GAIN));
	}
	
	public static GainProvider createGainProvider(final String pInitialGain) {
		if (pInitialGain == null || isInAutoMode(pInitialGain)) {
			return new MutableGainProvider();
		}
		
		float initialGain = DEFAULT_MICROPHONE_GAIN;
		
		try {
			initialGain = Float.parseFloat(pInitialGain);
			// Out-of-range values are clamped rather than refused, and an error is logged: "0.05"
			// becomes 0.1 and "2" becomes 1.0.
			if (initialGain < 0.1f) {
				DebugUtilities.printError("Rejecting the initial gain supplied by the site configuration: " + initialGain + " since it is less than the minimum allowed: " + 0.1f + ". The minimum allowable value will be used instead.");
				initialGain = 0.1f;
			} else if (initialGain > 1.0f) {
				DebugUtilities.printError("Rejecting the initial gain supplied by the site configuration: " + initialGain + " since it is more than the maximum allowed: " + 1.0f + ". The maximum allowable value will be used instead.");
				initialGain = 1.0f;
			}
		} catch (final NumberFormatException pNfe) {
			// Unparseable text such as "loud" falls back to 0.5 instead of failing.
			DebugUtilities.printException("There was a problem parsing the initial gain from the site configuration: \"" + pInitialGain + "\", the default value of: " + DEFAULT_MICROPHONE_GAIN + " will be used instead.", pNfe);
			initialGain = DEFAULT_MICROPHONE_GAIN;
		}
		
		return new ImmutableGainProvider(initialGain);
	}
	
	private static boolean isInAutoMode(final String pInputGain) {
		// Needs a non-null argument; createGainProvider checks for null before it calls this.
		return (AUTO_MODE_VALUE.equalsIgnoreCase(pInputGain.trim()));
	}
}
