/*
 * Client for a COM search server that opens a connection using fixed server and notification class
 * IDs. An accession search first sets the server's ACCN property and then invokes
 * UpdateNotification with the accession-search command.
 */
package MelvaVo;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;

import ezjcom.JComException;
import ezjcom.JComVariant;

public class SearchServerObject extends AbstractCom32ServerObject {
    public static final String SEARCH_SERVER_CLSID = "{F18A49FF-2E54-11D2-8324-00C0E30034B2}";
    public static final String NOTIFICATION_CLSID = "{8993327E-4BDA-11D2-8381-00C0E30034B2}";

    public SearchServerObject() {
        super(SEARCH_SERVER_CLSID, NOTIFICATION_CLSID);
    }

    /**
     * If setting the property throws JComException, the notification is never sent.
     */
    public void searchByAccession(String accesionNumber) throws JComException {
        putProperty("ACCN", new JComVariant(accesionNumber));
        invokeMethod("UpdateNotification", new JComVariant("ACCESSIONSEARCH"));
    }
}
