/*
 * Holds the outcome of a manifest comparison: the entries to install and the entries to delete.
 * UpgraderUtils.compareManifests builds it, and Upgrader reads both lists for its checks,
 * download, install and uninstall steps.
 */
package com.syrobex.upgrader.client;

import DataStructures.CollectionUtilities;

import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;

import java.util.List;

public class UpgraderDiff
{

	private final List mFilesToAdd;
	private final List mFilesToDelete;

	public UpgraderDiff(final List filesToAdd, final List filesToDelete)
	{
		mFilesToAdd = CollectionUtilities.finalList(filesToAdd);
		mFilesToDelete = CollectionUtilities.finalList(filesToDelete);
	}

	public List<UpgraderManifestEntry> getFilesToAdd()
	{
		return mFilesToAdd;
	}

	public List<UpgraderManifestEntry> getFilesToDelete()
	{
		return mFilesToDelete;
	}
}
