/*
 * Calls SpeechMike control methods on a COM server by name through the AbstractCom32ServerObject
 * base, wrapping each argument in a JComVariant. Its constructor hands the base class the
 * SpeechMikeEventHandler together with the same first identifier that handler uses. Every call
 * lets JComException propagate to the caller.
 */
package com.syrobex.rwl.integration.speechmike.com32server;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeDeviceId;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeDisplayState;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeLedColor;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeLedState;

import ezjcom.JComException;
import ezjcom.JComVariant;

public class SpeechMikeInvoker extends AbstractCom32ServerObject {
	
	private static final String DEFAULT_INTERFACE_ID = "{D153FC68-6086-4AC4-BB4D-B2E042988A41}";

	public SpeechMikeInvoker(SpeechMikeEventHandler eventHandler) {
		// This literal repeats the handler's DEFAULT_INTERFACE_ID, so the two must change
		// together.
		super("{AAA44754-CC81-4692-91AF-7064E58EB22A}", DEFAULT_INTERFACE_ID, eventHandler);
	}
	
	public void initialize(boolean restart) throws JComException {
		invokeMethod("Initialize", new JComVariant(restart));
	}
	
	public void deinitialize() throws JComException {
		invokeMethod("Deinitialize");
	}
	
	public void activate() throws JComException {
		invokeMethod("Activate");
	}
	
	public void deactivate() throws JComException {
		invokeMethod("Deactivate");
	}
	
	/**
	 * The color and state arguments are sent as their getValue() numbers, while ledMode goes
	 * through as the plain int the caller chose.
	 */
	public void setLed(int deviceId, int ledMode, SpeechMikeLedColor color, SpeechMikeLedState ledState) throws JComException {
		invokeMethod("SetLED", new JComVariant(deviceId), new JComVariant(ledMode), new JComVariant(color.getValue()), new JComVariant(ledState.getValue()));
	}
	
	public void setDisplayState(int deviceId, SpeechMikeDisplayState displayState) throws JComException {
		invokeMethod("DisplayState", new JComVariant(deviceId), new JComVariant(displayState.getValue()));
	}
	
	public int getNumberOfDevices() throws JComException {
		// Queries with the ALL device id and reads the returned variant as an int.
		JComVariant var = invokeMethod("get_NumberOfDevices", new JComVariant(SpeechMikeDeviceId.ALL.getValue()));
		return var.getInt();
	}
}
