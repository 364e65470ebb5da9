/*
 * Turns raw SpeechMike key events into SpeechMikeButtonEvent objects and hands them to a
 * SpeechMikeButtonMapping, whose boolean becomes the callback's result. A key id is looked up
 * first in a small fixed table of extra ids, then against each Buttons constant's intValue.
 * Unknown ids are logged and reported as not handled. Rewind and fast-forward stop buttons are
 * folded into a release of the matching start button. Connection changes and scanned codes are
 * only logged.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.SpeechMikeButtonMapping;
import com.syrobex.rwl.integration.multimethodreporting.external.SpeechMikeButtonEvent;
import com.mmodal.cds.capture.IDeviceListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MultiModalSpeechMikeListener implements IDeviceListener {
	private static final int SPEECHMIKE_AIR_F1_BUTTON_ID = 115;
	/**
	 * Holds ids that Buttons.intValue does not cover. It is checked before the enum scan, so an
	 * entry here wins over a constant with the same id.
	 */
	private static final Map SPEECHMIKE_ADDITIONAL_MAPPING = createAdditionalMapping();

	/**
	 * The device reports these buttons only as presses, so createSpeechMikeButtonEvent rejects a
	 * release event for any of them.
	 */
	private static final Set NON_RELEASABLE_BUTTONS = new HashSet(Arrays.asList(new Buttons[] { Buttons.RWDSTOP, Buttons.RWDSTART, Buttons.FWDSTOP, Buttons.FWDSTART }));

	private final SpeechMikeButtonMapping mSpeechMikeButtonMapping;

	public MultiModalSpeechMikeListener(SpeechMikeButtonMapping speechMikeButtonMapping) {
		mSpeechMikeButtonMapping = speechMikeButtonMapping;
	}

	@Override
	public void deviceConnectionChange(boolean disconnected) {
		DebugUtilities.printTrace("SpeechMike is now " + (disconnected ? "disconnected" : "connected"));
	}

	@Override
	public boolean keyPressed(int id, boolean released) {
		Buttons button = convertIdToButton(id);
		if (button == null) {
			DebugUtilities.printTrace("MultiModalSpeechMikeListener: Button " + id + " that is " + (released ? "released" : "pressed") +
					" is unknown" +  " and will not be handled by MelvaVo, unless M*Modal does!");
			// False reports the key as not handled by this listener.
			return false;
		}

		// The device gives a released flag and the event takes a pressed flag, so the value is
		// inverted.
		SpeechMikeButtonEvent buttonEvent = createSpeechMikeButtonEvent(button, !released);
		DebugUtilities.printTrace("MultiModalSpeechMikeListener: Button " + id + " translates to " + buttonEvent + " will be handled by MelvaVo.");
		return mSpeechMikeButtonMapping.handle(buttonEvent);
	}

	public static SpeechMikeButtonEvent createSpeechMikeButtonEvent(Buttons button,
	        boolean pressed) {
	    // Example: (RWDSTOP, false) throws, while (RWDSTOP, true) becomes (RWDSTART, false) below.
	    // A raw RWDSTART release is also rejected, so that release can only arise from RWDSTOP.
	    if (!pressed && NON_RELEASABLE_BUTTONS.contains(button)) {
			throw new IllegalArgumentException("Not supposed to receive a released event for: "
			        + button);
		}
		// A stop button is reported as the release of the matching start button
		if (button == Buttons.RWDSTOP) {
			button = Buttons.RWDSTART;
			pressed = false;
		} else if (button == Buttons.FWDSTOP) {
			button = Buttons.FWDSTART;
			pressed = false;
		}
		return new SpeechMikeButtonEvent(button, pressed);
	}

	private Buttons convertIdToButton(int id) {
		if (SPEECHMIKE_ADDITIONAL_MAPPING.containsKey(id)) {
			return (Buttons) SPEECHMIKE_ADDITIONAL_MAPPING.get(id);
		}
		for (Buttons button : Buttons.values()) {
			if (button.intValue() == id) {
				return button;
			}
		}
		return null;
	}

	@Override
	public void codeScanned(String code) {
		DebugUtilities.printDebug("Received scanned code from SpeechMike: " + code);
	}

	/**
	 * Built once at class load and wrapped unmodifiable, so the shared static table stays fixed;
	 * the int key is boxed to Integer, matching the boxed lookups in convertIdToButton.
	 */
	private static Map createAdditionalMapping() {
		Map map = new HashMap();
		map.put(SPEECHMIKE_AIR_F1_BUTTON_ID, Buttons.F1);
		return Collections.unmodifiableMap(map);
	}
}
