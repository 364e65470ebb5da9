/*
 * Holds the three header values of a manifest, fixed at construction, which UpgraderManifest reads
 * and writes.
 */
package com.syrobex.upgrader.client.manifest;

import com.syrobex.upgrader.lib.UpgraderComponentVersion;

public class UpgraderManifestHeader {

	private final String mManifestVersion;
	private final String mComponent;
	private final UpgraderComponentVersion mComponentVersion;
	
	public UpgraderManifestHeader(final String version, final String component, final UpgraderComponentVersion componentVersion) {
		mManifestVersion = version;
		mComponent = component;
		mComponentVersion = componentVersion;
	}
	
	public String getManifestVersion() {
		return mManifestVersion;
	}
	
	public String getComponent() {
		return mComponent;
	}
	
	public UpgraderComponentVersion getComponentVersion() {
		return mComponentVersion;
	}
	
	@Override
	public String toString() {
		// Shows component and component version only; the manifest version is left out.
		return mComponent + " v." + mComponentVersion;		
	}

}
