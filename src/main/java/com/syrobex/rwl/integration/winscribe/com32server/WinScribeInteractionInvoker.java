/*
 * Calls the JobEnd method of a COM object, identified by a fixed class id and interface id,
 * passing the end-action string it is given. A COM failure is logged with its stack and rethrown
 * as a WinscribeException whose message includes that action.
 */
package com.syrobex.rwl.integration.winscribe.com32server;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.winscribe.WinscribeException;

import ezjcom.JComException;
import ezjcom.JComVariant;

@SuppressWarnings("PMD.ClassNamingConventions")
public class WinScribeInteractionInvoker extends AbstractCom32ServerObject {

    private static final String CO_CLASS_UIID = "{B41C919C-A362-493F-BD00-268186D37B72}";
    private static final String INTERFACE_UIID = "{D1DD17CA-5AA5-4A28-9B6C-2D006B63D8A1}";


    public WinScribeInteractionInvoker() {
        super(CO_CLASS_UIID, INTERFACE_UIID);
    }


    public void sendEndAction(String endActionType) throws WinscribeException {
        try {
            DebugManager.getDefault().printTrace("WinScribe COM interface: calling JobEnd with the " + endActionType
                    + " parameter.");
            invokeMethod("JobEnd", new JComVariant(endActionType));
        } catch (JComException e) {
            DebugManager.getDefault().printException("WinScribe COM interface: calling JobEnd: ", e);
            // The action string goes into the message verbatim, so callers see which end action
            // failed. The original JComException is kept as the cause.
            throw new WinscribeException("Unable to " + endActionType + " dictation in WinScribe", e);
        }
    }

}
