/*
 * No-op implementation of all ten SpeechMikeListener callbacks, so a subclass overrides only the
 * events it needs.
 */
package com.syrobex.rwl.integration.speechmike;

public class SpeechMikeListenerAdapter implements SpeechMikeListener {

    @Override
    public void deviceConnected(int aDeviceNumber) {}

    @Override
    public void deviceDisconnected(int aDeviceNumber) {}

    @Override
    public void buttonEvent(int aDeviceNumber, int aButtonStatus) {}

    /**
     * Arguments match SpeechMikeListener by position, so this first int is the interface's
     * aDeviceNumber whatever it is called here; the same holds for usbGapDetected and
     * firmwareTransferError.
     */
    @Override
    public void barCodeEvent(int aCount, String aInPython) {}

    @Override
    public void batteryStatusChanged(int aDeviceNumber, Object aBatteryStatus) {}

    @Override
    public void usbGapDetected(int aDetectionStatus) {}

    @Override
    public void wirelessStatusChanged(int aDeviceNumber, Object aWirelessEvent) {}

    @Override
    public void dockStatusChanged(int aDeviceNumber, Object aDockingEvent) {}

    @Override
    public void firmwareUpgradeProgress(int aIProgress, int aDeviceNumber) {}

    @Override
    public void firmwareTransferError(int aTransferError, Object aHttpStatusCode) {}
}
