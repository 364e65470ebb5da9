/*
 * Base for background tasks that call the teaching file server through a proxy to
 * TeachingFileServices. call creates the proxy from the connection and hands it to execute, which
 * subclasses implement. toUserMessage turns the library's exceptions into short messages for
 * display, falling back to a caller-supplied text.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Worker.Worker;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;
import com.syrobex.teachingfile.TeachingFileProtocol1;
import com.syrobex.teachingfile.TeachingFileProtocol2;
import com.syrobex.teachingfile.TeachingFileServices;

public abstract class TeachingFileWorker implements Worker {
    
    /**
     * A single service definition is shared by every worker. It uses path
     * "/TeachingFile/Services", Burlap serialization by default with Burlap and Hessian supported,
     * and lists TeachingFileProtocol2 before TeachingFileProtocol1.
     */
    private static final Service SERVICE = new Service("/TeachingFile/Services", BurlapSerializationProtocol1.getInstance(), CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
        BurlapSerializationProtocol1.getInstance(), HessianSerializationProtocol1.getInstance() }), CollectionUtilities.finalList(new AbstractApplicationProtocol[] {
        TeachingFileProtocol2.getInstance(),
        TeachingFileProtocol1.getInstance() }));

    private final ProtocolRepository connection;


    public TeachingFileWorker(ProtocolRepository inCon) {
        connection = inCon;
    }

    @Override
    public Object call() throws Exception {
        // The connection's URL, user name and session id are read on every call, not at
        // construction.
        return execute((TeachingFileServices) SERVICE.createProxy(connection.getServerUrl(),connection.getUsername(), connection.getSessionId()));
    }

    /**
     * The instanceof checks run in order and the first match wins. Protocol and authorization
     * errors keep their own message, communication and service errors get a fixed text, and any
     * other exception, including null, returns fallback.
     */
    public String toUserMessage(Exception e, String fallback) {
        String message = null;

        if (e instanceof UnsupportedProtocolException
                || e instanceof AuthorizationException) {
            message = e.getMessage();
        } else if (e instanceof CommunicationException) {
            message = "Unable to connect to teaching file server.";
        } else if (e instanceof ServiceException) {
            message = "Teaching file server error fulfilling request.";
        }

        return (message != null) ? message : fallback;
    }

    public abstract Object execute(TeachingFileServices services) throws Exception;

}
