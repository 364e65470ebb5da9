/*
 * Pairs a stored file with the identifier it was stored under; both values are fixed at
 * construction.
 */
package com.syrobex.rwl.dictation.transfermanager;

import java.io.File;

public class DiskStoreItem
{
	public DiskStoreItem(final File p_File, final String p_UniqueId)
	{
		mFile = p_File;
		mUniqueId = p_UniqueId;
	}

	public File getFile()
	{
		return mFile;
	}

	public String getUniqueIdentifier()
	{
		return mUniqueId;
	}

	private final File mFile;
	private final String mUniqueId;
}
