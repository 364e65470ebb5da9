/*
 * Reads version and protocol-name metadata from service API interfaces and writes that version
 * into protobuf command builders, either directly or through a reusable Consumer.
 */
package com.syrobex.core.ipc.lib;

import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.ProtocolName;
import com.syrobex.common.utilities.lib.ResourceVersion;

import java.util.function.Consumer;

public interface ServiceApiHelper {
    ResourceVersion getVersion(Class<? extends ServiceApi> serviceApi);

    ProtocolName getProtocolName(Class<? extends ServiceApi> serviceApi);

    <T extends Message.Builder> T setVersion(T command, Class<? extends ServiceApi> serviceApi);

    <T extends Message.Builder> Consumer<T> versionSetter(Class<? extends ServiceApi> serviceApi);
}
