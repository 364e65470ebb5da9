/*
 * Logs an author into WinScribe through a COM object in two calls that must run in order. It first
 * sets the web service URL, then calls AuthorLogon with the application path, the user id and a
 * fixed author field name. Both calls share one try block, so a failure in either is logged and
 * surfaced as the same "Unable to launch WinScribe" WinscribeException.
 */
package com.syrobex.rwl.integration.winscribe.com32server;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.winscribe.WinscribeException;

import ezjcom.JComException;
import ezjcom.JComVariant;

public class WinScribeLoginInvoker extends AbstractCom32ServerObject {

    private static final String CO_CLASS_UIID = "{72678164-070F-455A-8A40-66439D1188FC}";
    private static final String INTERFACE_UIID = "{FA43B6B4-B063-4F82-B084-C58DB4567B24}";

    /**
     * Sent as the third AuthorLogon argument on every login; callers cannot supply a different
     * value.
     */
    private static final String AUTHOR_FIELD_NAME = "A_MOBILE";


    public WinScribeLoginInvoker() {
        super(CO_CLASS_UIID, INTERFACE_UIID);
    }


    public void authorLogon(String winscribeServiceUrl, String winscribeApplicationPath, String winscribeUserId)
            throws WinscribeException {
        try {
            DebugManager.getDefault().printTrace("WinScribe COM interface: setting the service URL to " + winscribeServiceUrl);
            // The URL must be set before AuthorLogon runs; if this call throws, AuthorLogon is
            // never attempted.
            invokeMethod("SetWebServiceUrl", new JComVariant(winscribeServiceUrl));

            DebugManager.getDefault().printTrace(
                    "WinScribe COM interface: calling AuthorLogon with the following parameters:\n" + "ServiceUrl: "
                            + winscribeServiceUrl + "\n" + "WinscribeUsername:" + winscribeUserId + "\n"
                            + "WinscribeApplicationPath:" + winscribeApplicationPath);
            invokeMethod("AuthorLogon", new JComVariant(winscribeApplicationPath), new JComVariant(winscribeUserId),
                    new JComVariant(AUTHOR_FIELD_NAME));
        } catch (JComException e) {
            // Only the exception message is traced here, not the stack. The full exception stays
            // available as the cause of the thrown WinscribeException.
            DebugManager.getDefault().printTrace("WinScribe COM interface: calling AuthorLogon: Got exception: " + e.getMessage());
            throw new WinscribeException("Unable to launch WinScribe", e);
        }
    }
}
