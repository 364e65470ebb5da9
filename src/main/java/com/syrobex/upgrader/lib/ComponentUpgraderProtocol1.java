/*
 * Application protocol descriptor for the upgrader service. A single instance, created eagerly,
 * reports ComponentUpgraderService1 as the service interface and "0" as its minor version.
 */
package com.syrobex.upgrader.lib;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class ComponentUpgraderProtocol1 extends AbstractApplicationProtocol {

	private static final ComponentUpgraderProtocol1 mInstance = new ComponentUpgraderProtocol1();
	private static final String MINOR_VERSION = "0";

	@Override
	public Class<?> getServiceApi() {
		return ComponentUpgraderService1.class;
	}

	@Override
	public String getMinorVersion() {
		return MINOR_VERSION;
	}

	public static ComponentUpgraderProtocol1 getInstance() {
		return mInstance;
	}
}
