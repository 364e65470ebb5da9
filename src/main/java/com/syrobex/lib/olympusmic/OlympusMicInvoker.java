/*
 * Wraps the COM server object: each method calls invokeMethod with a method name. Results of an
 * unexpected type fall back to 0 or a null model name.
 */
package com.syrobex.lib.olympusmic;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;

import ezjcom.JComException;
import ezjcom.JComVariant;

public class OlympusMicInvoker extends AbstractCom32ServerObject {
    public OlympusMicInvoker(OlympusMicEventHandler aHandler) {
        // The handler is passed to the superclass along with two identifier strings, the first
        // shared with OlympusMicEventHandler.
        super("{BB5A6659-0AE4-4D24-9E84-9B01AA301863}", "{4EF9F698-1860-4922-BC05-4C7C424F2319}", aHandler);
    }

    public void openOlympusMic() throws JComException {
        invokeMethod("Initialize");
    }

    public void closeOlympusMic() throws JComException {
        invokeMethod("Terminate");
    }

    public int getDeviceCount() throws JComException {
        JComVariant deviceCountVariant = invokeMethod("DeviceCount");

        // A non-int result yields 0, the same value the communicator returns when not loaded.
        if (deviceCountVariant.isInt()) {
            return deviceCountVariant.getInt();
        }
        return 0;
    }

    public OlympusMicModel getConnectedModel() throws JComException {
        JComVariant modelVariant = invokeMethod("GetConnectedModel");
        // Stays null when the variant is not a string, and OlympusMicModel.get receives that null.
        String model = null;
        if (modelVariant.isString()) {
            model = modelVariant.getString();
        }

        return OlympusMicModel.get(model);
    }
}
