/*
 * Lists service API classes and looks up the protocol information each one uses.
 */
package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.CommonStructures;

import java.util.Set;

public interface BaseApiRegistry {

    Set<Class<? extends ServiceApi>> getApis();

    CommonStructures.ProtocolInformation getProtocolInformation(Class<? extends ServiceApi> apiName);
}
