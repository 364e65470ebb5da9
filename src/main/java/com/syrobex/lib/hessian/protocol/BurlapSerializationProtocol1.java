/*
 * Provides the Burlap protocol to the serialization layer as one shared instance, sent as
 * text/xml. Its client builds proxies through SyrobexBurlapProxyFactory. Its server passes each
 * call to a Caucho BurlapSkeleton, which reads from a SyrobexBurlapInput and writes to a
 * SyrobexBurlapOutput. Faults are written as a complete reply of their own.
 */
package com.syrobex.lib.hessian.protocol;

import com.caucho.burlap.server.BurlapSkeleton;
import com.syrobex.lib.hessian.client.SyrobexBurlapProxyFactory;
import com.syrobex.lib.hessian.io.SyrobexBurlapInput;
import com.syrobex.lib.hessian.io.SyrobexBurlapOutput;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.client.SerializationClient;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.server.SerializationServer;
import com.syrobex.lib.serialization.server.SerializationServerLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class BurlapSerializationProtocol1 extends AbstractSerializationProtocol {
    private static final BurlapSerializationProtocol1 mInstance = new BurlapSerializationProtocol1();

    private BurlapSerializationProtocol1() { }

    @Override
    public String getMinorVersion() {
        return "0";
    }

    @Override
    public String getContentType() {
        return "text/xml";
    }

    @Override
    public SerializationClient getClient() {
        return new SerializationClient() {
            // Static, so every client from getClient shares this set and each distinct proxy
            // message is printed once; entries are never removed.
            private static Set mLoggedMessages = new HashSet();

            @Override
            public Object createProxy(ApplicationProtocol protocol, URL url, boolean gzip) {
                String message = "Creating proxy to " + protocol.getName() + " " + protocol.getServiceApi().getSimpleName() + " at " + url;
                log(message);
                // The gzip argument is not passed on here, whatever its value.
                return new SyrobexBurlapProxyFactory(protocol).create(protocol.getServiceApi(), url);
            }

            private void log(String message) {
                if (mLoggedMessages.contains(message)) {
                    return;
                }
                mLoggedMessages.add(message);
                // Printed through printDebug, where the Hessian counterpart uses printTrace.
                DebugManager.getDefault().printDebug(message);
            }
        };
    }

    @Override
    public SerializationServer getServer() {
        return new SerializationServer() {
            @Override
            public void invokeMethod(ApplicationProtocol protocol, Object service, InputStream inputStream, OutputStream outputStream, boolean gzipInput, boolean gzipOutput, SerializationServerLogger logger) throws Throwable {
                // A new skeleton is built for each call, bound to the given service object and the
                // protocol's service interface.
                BurlapSkeleton skeleton = new BurlapSkeleton(service, protocol.getServiceApi());
                // Input and output both get true as their third argument, so gzipInput and
                // gzipOutput are not consulted on this path.
                skeleton.invoke(new SyrobexBurlapInput(inputStream, protocol, true, logger), new SyrobexBurlapOutput(outputStream, protocol, true, logger));
            }

            @Override
            public void writeFault(ApplicationProtocol protocol, OutputStream outputStream, ServiceException exception, boolean gzip, SerializationServerLogger logger) throws IOException {
                // The third argument is fixed at true here as well, so the gzip parameter is not
                // consulted.
                SyrobexBurlapOutput output = new SyrobexBurlapOutput(outputStream, protocol, true, logger);
                // startReply and completeReply frame the fault, which carries the exception
                // message as its text and the exception itself as its detail.
                output.startReply();
                output.writeFault("ServiceException", exception.getMessage(), exception);
                output.completeReply();
            }
        };
    }

    public static BurlapSerializationProtocol1 getInstance() {
        return mInstance;
    }
}
