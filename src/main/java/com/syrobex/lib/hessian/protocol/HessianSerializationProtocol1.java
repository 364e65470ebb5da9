/*
 * Provides the Hessian binary protocol to the serialization layer as one shared instance. Its
 * client builds proxies to a remote service through SyrobexHessianProxyFactory. Its server hands
 * each call to a Caucho HessianSkeleton, which reads the request from a SyrobexHessianInput and
 * writes the reply to a SyrobexHessianOutput, with gzip chosen separately for each direction.
 * Faults are written as a complete reply of their own.
 */
package com.syrobex.lib.hessian.protocol;

import com.caucho.hessian.server.HessianSkeleton;
import com.syrobex.lib.hessian.client.SyrobexHessianProxyFactory;
import com.syrobex.lib.hessian.io.SyrobexHessianInput;
import com.syrobex.lib.hessian.io.SyrobexHessianOutput;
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

public class HessianSerializationProtocol1 extends AbstractSerializationProtocol {
    private static final HessianSerializationProtocol1 mInstance = new HessianSerializationProtocol1();

    private HessianSerializationProtocol1() { }

    @Override
    public String getMinorVersion() {
        return "0";
    }

    @Override
    public String getContentType() {
        return "x-application/hessian";
    }

    @Override
    public SerializationClient getClient() {
        return new SerializationClient() {
            // Static, so every client from getClient shares one set and each distinct proxy
            // message is printed once. It is never cleared, so it gains one entry per distinct
            // protocol, interface and URL.
            private static Set mLoggedMessages = new HashSet();

            @Override
            public Object createProxy(ApplicationProtocol protocol, URL url, boolean gzip) {
                String message = "Creating proxy to " + protocol.getName() + " " + protocol.getServiceApi().getSimpleName() +
                        " at " + url;
                log(message);
                // Unlike the Burlap client, this one passes the gzip flag on to the proxy factory.
                return new SyrobexHessianProxyFactory(protocol, gzip).create(protocol.getServiceApi(), url);
            }

            private void log(String message) {
                if (mLoggedMessages.contains(message)) {
                    return;
                }
                mLoggedMessages.add(message);
                // Uses printTrace, where the Burlap counterpart uses printDebug.
                DebugManager.getDefault().printTrace(message);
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
                HessianSkeleton hessianServer = new HessianSkeleton(service, protocol.getServiceApi());
                hessianServer.invoke(new SyrobexHessianInput(inputStream, protocol, gzipInput, logger), new SyrobexHessianOutput(outputStream, protocol, gzipOutput, logger));
            }

            @Override
            public void writeFault(ApplicationProtocol protocol, OutputStream outputStream, ServiceException exception, boolean gzip, SerializationServerLogger logger) throws IOException {
                SyrobexHessianOutput output = new SyrobexHessianOutput(outputStream, protocol, gzip, logger);
                // startReply and completeReply must bracket writeFault so the fault reaches the
                // client as a whole reply; the message becomes the fault text and the exception
                // the detail.
                output.startReply();
                output.writeFault("ServiceException", exception.getMessage(), exception);
                output.completeReply();
            }
        };
    }

    public static HessianSerializationProtocol1 getInstance() {
        return mInstance;
    }
}
