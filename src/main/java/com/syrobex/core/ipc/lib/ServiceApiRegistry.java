/*
 * Lookup contract for service APIs at runtime. MethodInfo describes one API method: its command
 * and response messages with their wire ids, optional job class and factory, declared exceptions
 * and response shape. RpcCommandMapper converts between a Java call's arguments and its command
 * message. The registry resolves these by method, by command message and by numeric id pair.
 */
package com.syrobex.core.ipc.lib;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures.ProtocolInformation;
import com.syrobex.core.db.lib.DatabaseJob;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

/**
 * Registry that maps service APIs to protocol information and protobuf messages to RPC commands.
 */
public interface ServiceApiRegistry {

    interface MethodInfo {
        Method getMethod();

        Method getJobFactoryMethod();

        Class<? extends DatabaseJob> getJobClass();

        boolean hasJobClassAndFactory();

        ProtocolInformation getProtocolInformation();

        Message getDefaultCommandInstance();

        WireIds getDefaultCommandWireIds();

        Message getDefaultResponseInstance();

        WireIds getDefaultResponseWireIds();

        Map<String, Class<? extends Exception>> getDeclaredExceptions();

        boolean requiresFieldMapping();

        FieldDescriptor[] getFieldMapping();

        boolean responseIsPrimitive();

        Class<?> getResponseType();

        boolean hasResponseContainer();

        Class<?> getResponseContainer();

        boolean hasResponseControl();

        Class<?> getResponseControlType();
    }

    interface RpcCommandMapper {
        MethodInfo getMethodInfo();

        /**
         * toMessage builds the command from call arguments. toArguments turns a received command
         * back into an argument array.
         */
        Message toMessage(Object[] serviceArguments);

        Object[] toArguments(Message command);
    }

    /**
     * @return set of {@link ServiceApi}s that are registered and can be accessed
     */
    Set<Class<? extends ServiceApi>> getServiceApis();

    ProtocolInformation getProtocolInformation(Class<? extends ServiceApi> serviceApi);

    MethodInfo getInfo(Method method);

    MethodInfo getInfo(Message command);

    RpcCommandMapper getMapper(Method method);

    /**
     * hasRemoteCommand tests the same id pair without requiring a match.
     */
    Message getMessageInstance(int moduleId, int commandId);

    boolean hasRemoteCommand(int moduleId, int commandId);
}
