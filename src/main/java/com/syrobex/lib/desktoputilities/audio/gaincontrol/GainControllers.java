package com.syrobex.lib.desktoputilities.audio.gaincontrol;

import com.syrobex.lib.desktoputilities.audio.RecorderUtilities;
import com.syrobex.lib.desktoputilities.audio.VolumeControlException;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProvider;
import com.syrobex.lib.logging.DebugUtilities;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;

/**
 * Static factory that builds a microphone gain control from the default line.
 */
public class GainControllers {

	/**
	 * Fractions of the control range, not 0..100 percentages.
	 */
	public static final float MINIMUM_ALLOWABLE_GAIN_PERCENT = 0.1f;
	public static final float MAXIMUM_ALLOWABLE_GAIN_PERCENT = 1f;

	/**
	 * Build and initialize a gain control which will use the gain provider given in parameter.
	 * The default gain controller line is retrieved and used if gain control functionnality are provided.
	 * It will be initialized with the percent provided by the gain provider.
	 * The allowable min and max values of the gain control are retrieved from the default line.
	 * The minimum allowable gain controllable value will be what's defined as the minimum allowable
	 * gain percent of the range in this class and not the minimum controllable value of the gain controller.
	 * If the gain provider is not mutable, a gain control that does nothing is returned.
	 * @param gainProvider The provider to use to increase or decrease gain.
	 * @return The created gain controller.
	 * @throws GainControlException If it is not possible to create a gain controller.
	 */
	public static GainControl buildAndInitializeGainControl(GainProvider gainProvider) throws GainControlException {
		Line gainControlLine = RecorderUtilities.findMicrophoneGainControlLine();
		FloatControl control = (FloatControl) gainControlLine.getControl(FloatControl.Type.VOLUME);
		float controllerMax = control.getMaximum();
		float controllerMin = control.getMinimum();

		float totalRange = controllerMax - controllerMin;

		// Lowest gain the control will allow: a fraction of the range above the controller's minimum
		float maxGainToAllow = controllerMin + totalRange * MINIMUM_ALLOWABLE_GAIN_PERCENT;

		// This only fails when the range is negative; the created control still requires max to be
		// strictly greater.
		if (controllerMax < maxGainToAllow) {
			throw new GainControlException("The maximum gain has to be greater than the minimum gain.");
		}

		// Checked after the range check, so an invalid line throws even for a fixed provider.
		if (!gainProvider.isMutable()) {
			return GainControl.NULL_GAIN_CONTROL;
		}

		// The provider's gain is applied before the control is created; failures are only logged.
		setVolume(gainProvider, gainControlLine);
		return buildGainControl(
			gainControlLine,
			maxGainToAllow,
			controllerMax,
			gainProvider);
	}

	public static GainControl buildGainControl(Line micGainControlLine, float minimumGain, float maximumGain,
	                                           GainProvider initialGainProvider) throws GainControlException {
		DebugUtilities.printTrace("Creating gain control with min " + minimumGain + " and max " + maximumGain);
		return GainControlImpl.createGainControl(micGainControlLine, minimumGain, maximumGain, initialGainProvider);
	}

	private static void setVolume(GainProvider initialGainProvider, Line micGainControlLine) {
		float gain = initialGainProvider.getGain();
		try {
			RecorderUtilities.setVolumeByPercent(micGainControlLine, gain);
		}
		catch (IllegalArgumentException e) {
			// Setting the initial volume is best effort; construction continues after a failure.
			printSetVolumeException(e, gain);
		}
		catch (VolumeControlException e) {
			printSetVolumeException(e, gain);
		}

	}

	private static void printSetVolumeException(Exception e, float gain) {
		String errorMsg = "Unable to set the volume to "
			+ (int) (gain * 100)
			+ "%. "
			+ "Will try to use the gain controller anyway.";

		DebugUtilities.printException(errorMsg, e);
	}

	private GainControllers() {
		//Prevent instantiation of this class
	}
}
