/*
 * Callback interface for SpeechMike hardware events, most of them naming the device by number.
 * Implementations are registered through SpeechMikeControlCommunicator.addListener, which passes
 * them to the event handler.
 */
package com.syrobex.rwl.integration.speechmike;

public interface SpeechMikeListener {

    void deviceConnected(int aDeviceNumber);

    void deviceDisconnected(int aDeviceNumber);

    void buttonEvent(int aDeviceNumber, int aButtonStatus);

    void barCodeEvent(int aDeviceNumber, String aInPython);

    void batteryStatusChanged(int aDeviceNumber, Object aBatteryStatus);

    void usbGapDetected(int aDeviceNumber);

    void wirelessStatusChanged(int aDeviceNumber, Object aWirelessEvent);

    void dockStatusChanged(int aDeviceNumber, Object aDockingEvent);

    /**
     * Unlike the other callbacks, this one takes the device number as its second argument.
     */
    void firmwareUpgradeProgress(int aIProgress, int aDeviceNumber);

    void firmwareTransferError(int aState, Object aErrorMessage);

}
