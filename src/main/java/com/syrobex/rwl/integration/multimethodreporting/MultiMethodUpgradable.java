/*
 * Describes the MMR component to the upgrader: its root is MmrUtils.MMODAL_HOME, its installed
 * manifest is mmrInstalled.mf inside that root, and its version is the constant built from 8 and
 * 0.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.upgrader.client.Upgradable;
import com.syrobex.upgrader.lib.UpgraderComponentVersion;

import java.io.File;

public class MultiMethodUpgradable
		implements Upgradable {
	public File getInstalledManifestFile() {
		return new File(MmrUtils.MMODAL_HOME, "mmrInstalled.mf");
	}

	public File getRoot() {
		return MmrUtils.MMODAL_HOME;
	}

	public static final UpgraderComponentVersion MMR_COMPONENT_VERSION = new UpgraderComponentVersion(8,
			0);

	public String toString() {
		return "MMR Component";
	}

	public String getComponentName() {
		return "MMR";
	}

	public UpgraderComponentVersion getComponentVersion() {
		return MMR_COMPONENT_VERSION;
	}
}
