package com.syrobex.rwl.workflow.scanneddoc.io;

import com.syrobex.datamodels.scanneddocument.ScannedFileFragment;

import java.io.IOException;
import java.util.List;

/**
 * Designed to be able to cache some {@link ScannedFileFragment} and allow
 * retrieving a version on the {@link ScannedFileCacheItem}
 *
 */
public interface ScannedFileFragmentCache {

	/**
	 * Stores one parsed fragment and may write to disk, hence the IOException.
	 */
	void addFragment(ScannedFileFragment fragment) throws IOException;
	List<ScannedFileCacheItem> getCachedFileItems();
	/**
	 * Counts the fragments added so far. The parser logs this count when closing.
	 */
	int getTotalFragmentCount();

}
