/*
 * Answers registry queries from maps injected ready-made. The only derived state is a wire-id
 * index built once in the constructor from every MethodInfo. It maps both the command and the
 * response id pairs to their default message instances, and getMessageInstance and
 * hasRemoteCommand query it.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures.ProtocolInformation;
import com.syrobex.common.utilities.lib.Protobufs;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class ServiceApiRegistryImpl implements ServiceApiRegistry {

    @Inject
    ServiceApiRegistryImpl(Map<Class<? extends ServiceApi>,
            ProtocolInformation> protocols,
            Map<Method, MethodInfo> infosByMethod,
            Map<Class<? extends Message>, Map<Integer, MethodInfo>> infosByCommand,
            Map<Method, RpcCommandMapper> mappersByMethod,
            Protobufs helper) {
        mProtocols = checkNotNull(protocols);
        mProtobufs = checkNotNull(helper);
        mInfosByMethod = checkNotNull(infosByMethod);
        mInfosByCommand = checkNotNull(infosByCommand);
        mMappersByMethod = checkNotNull(mappersByMethod);
        mMessageIdMap = initMessageMap(infosByMethod.values());
    }

    /**
     * Each MethodInfo contributes two entries. For example, command ids (3,1) and response ids
     * (3,2) add keys (3,1) and (3,2). A repeated pair keeps whichever message was put last.
     */
    private Map<WireIds, Message> initMessageMap(Iterable<MethodInfo> values) {
        Map<WireIds, Message> map = Maps.newHashMap();

        for (MethodInfo methodInfo : values) {
            map.put(methodInfo.getDefaultCommandWireIds(), methodInfo.getDefaultCommandInstance());
            map.put(methodInfo.getDefaultResponseWireIds(), methodInfo.getDefaultResponseInstance());
        }
        return map;
    }

    @Override
    public Set<Class<? extends ServiceApi>> getServiceApis() {
        // Returns the injected map's key set view itself, so it reflects that map.
        return mProtocols.keySet();
    }

    @Override
    public ProtocolInformation getProtocolInformation(Class<? extends ServiceApi> serviceApi) {
        // An API missing from the map fails with NullPointerException naming the API.
        return checkNotNull(mProtocols.get(serviceApi), "Requested service API '%s' was not bound", serviceApi.getName());
    }

    @Override
    public MethodInfo getInfo(Method method) {
        // Yields null for an unregistered method.
        return mInfosByMethod.get(method);
    }

    @Override
    public MethodInfo getInfo(Message command) {
        // One message class can serve several major versions. A command whose major version field
        // holds 2 resolves to the MethodInfo stored under key 2 for its class, or null if that
        // version is absent.
        Integer majorVersion = (Integer) command.getField(mProtobufs.getMajorVersionField(command));
        Map<Integer, MethodInfo> info = mInfosByCommand.get(command.getClass());
        return info.get(majorVersion);
    }

    @Override
    public RpcCommandMapper getMapper(Method method) {
        return mMappersByMethod.get(method);
    }

    @Override
    public Message getMessageInstance(int protocolWireId, int commandWireId) {
        // Lookups build a new WireIds, so they hit only if WireIds compares by value.
        Message message = mMessageIdMap.get(new WireIds(protocolWireId, commandWireId));

        // An unknown id pair fails with NullPointerException that includes both ids.
        return checkNotNull(message, "No registered command for protocol ID %s and command ID %s",
                protocolWireId, commandWireId);
    }

    @Override
    public boolean hasRemoteCommand(int protocolWireId, int commandWireId) {
        return mMessageIdMap.containsKey(new WireIds(protocolWireId, commandWireId));
    }

    private final Protobufs mProtobufs;
    private final Map<Class<? extends ServiceApi>, ProtocolInformation> mProtocols;
    private final Map<Method, MethodInfo> mInfosByMethod;
    private final Map<Class<? extends Message>, Map<Integer, MethodInfo>> mInfosByCommand;
    private final Map<Method, RpcCommandMapper> mMappersByMethod;
    private final Map<WireIds, Message> mMessageIdMap;
}
