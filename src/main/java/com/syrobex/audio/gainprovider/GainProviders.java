/*
 * Static factory that builds a GainProvider from the site configuration's microphone volume
 * percentage; the private constructor keeps it from being instantiated.
 */
package com.syrobex.audio.gainprovider;

import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProvider;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProviderUtilities;
import com.syrobex.rwl.util.SiteConfiguration;

public class GainProviders {

	public static GainProvider createGainProvider(final SiteConfiguration siteConfiguration) {
		return GainProviderUtilities.createGainProvider(siteConfiguration.getMicrophoneVolumePercentage());
	}

	private GainProviders() {
		// prevent instances
	}

}
