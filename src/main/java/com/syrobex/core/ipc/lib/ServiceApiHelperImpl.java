/*
 * Derives protocol metadata from service API interfaces. The major version comes from the class
 * name's trailing digits and the minor version from a public MINOR_VERSION int constant. The
 * protocol name comes from a @Protocol annotation on the interface, or is inherited through
 * ServiceApi super-interfaces. setVersion checks that the message type has both version fields,
 * then writes the resolved version through Protobufs.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.Protocol;
import com.syrobex.common.utilities.lib.ProtocolName;
import com.syrobex.common.utilities.lib.ResourceVersion;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceApiHelperImpl implements ServiceApiHelper {

    private static final String SUFFIX = "Protocol";
    /**
     * The name must end in "Protocol" followed by digits. For a class named FooProtocol3, the
     * match is "Protocol3", giving major version 3.
     */
    private static final Pattern ENDS_WITH_MAJOR_VERSION = Pattern.compile(SUFFIX + "\\d+$");
    private static final String MINOR_VERSION_FIELD_NAME = "MINOR_VERSION";

    @Inject
    ServiceApiHelperImpl(Protobufs helper) {
        mHelper = helper;
    }

    @Override
    public ResourceVersion getVersion(Class<? extends ServiceApi> serviceApi) {
        Matcher matcher = ENDS_WITH_MAJOR_VERSION.matcher(serviceApi.getName());

        if (!matcher.find()) {
            throw new IllegalArgumentException("Protocol API '" + serviceApi.getName()
                    + "' does not end with '" + SUFFIX + "<major version number>'");
        }

        int minorVersion;
        try {
            // getField finds only public fields, inherited ones included. A missing field, a
            // non-int field or a non-static field (getInt(null) then throws) is rethrown as
            // IllegalArgumentException.
            Field field = serviceApi.getField(MINOR_VERSION_FIELD_NAME);
            field.setAccessible(true);
            minorVersion = field.getInt(null);
        } catch(Exception e) {
            throw new IllegalArgumentException("Unable to read constant '" + MINOR_VERSION_FIELD_NAME
                    + "' from service API '" + serviceApi.getName() + "'", e);
        }

        // Strips the "Protocol" prefix from the match: "Protocol12".substring(8) is "12". A digit
        // run too large for int throws NumberFormatException here, outside the try.
        return new ResourceVersion(Integer.parseInt(matcher.group().substring(SUFFIX.length())), minorVersion);
    }

    @Override
    public ProtocolName getProtocolName(Class<? extends ServiceApi> serviceApi) {
        // A direct annotation wins without looking at super-interfaces.
        Protocol protocol = serviceApi.getAnnotation(Protocol.class);
        if (protocol != null) {
            return protocol.value();
        }

        // Exactly one distinct annotation must be inherited. Annotations compare by their values,
        // so A extending B and C, both marked @Protocol(X), yields one entry and resolves to X.
        Set<Protocol> protocols = collectProtocols(serviceApi);
        Preconditions.checkArgument(!protocols.isEmpty(),
                "No super interface of service API '%s' defines annotation @%s",
                serviceApi.getName(), Protocol.class.getSimpleName());
        Preconditions.checkArgument(protocols.size() == 1,
                "Only 1 protocol is allowed for a service API, but super interfaces of "
                        + "service API '%s' define the following protocols %s", serviceApi.getName(), protocols);

        return protocols.iterator().next().value();
    }

    private Set<Protocol> collectProtocols(Class<? extends ServiceApi> serviceApi) {
        // Reaching the ServiceApi marker itself ends that branch with nothing found.
        if (ServiceApi.class.equals(serviceApi)) {
            return Sets.newHashSet();
        }

        Set<Protocol> protocols = Sets.newHashSet();
        Protocol protocol = serviceApi.getAnnotation(Protocol.class);
        // An annotated interface stops the descent, so protocols further up its own hierarchy are
        // never collected.
        if (protocol != null) {
            return Sets.newHashSet(protocol);
        }
        for (Class<?> subInterface : serviceApi.getInterfaces()) {
            // Only super-interfaces that are ServiceApi subtypes are followed, so unrelated
            // interfaces cannot contribute a protocol.
            if (ServiceApi.class.isAssignableFrom(subInterface)) {
                Class<? extends ServiceApi> subApi = (Class<? extends ServiceApi>) subInterface;
                protocols.addAll(collectProtocols(subApi));
            }
        }
        return protocols;
    }

    @Override
    public <T extends Message.Builder> T setVersion(T builder, Class<? extends ServiceApi> api) {
        Message defaultInstance = builder.getDefaultInstanceForType();

        // Both version fields must exist on the message type. Otherwise IllegalArgumentException
        // is thrown before the API's version is resolved.
        Preconditions.checkArgument(mHelper.getMajorVersionField(defaultInstance) != null
                && mHelper.getMinorVersionField(defaultInstance) != null,
                "Message '%s' must have a minor version field",
                builder.getDescriptorForType().getFullName());

        ResourceVersion version = getVersion(api);
        mHelper.setVersionIfPresent(version.getMajorVersion(), version.getMinorVersion(), builder);
        return builder;
    }

    @Override
    public <T extends Message.Builder> Consumer<T> versionSetter(Class<? extends ServiceApi> api) {
        // The version is resolved each time the consumer runs, so a malformed API class fails only
        // when the consumer is applied.
        return builder -> {setVersion(builder, api);};
    }

    private final Protobufs mHelper;
}
