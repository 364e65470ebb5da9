/*
 * Stores streamed fragments on disk, grouped by file number. The first fragment of a file creates
 * a unique temp directory and a ScannedFileCacheItem for it. Every fragment, including the first,
 * is then written as its own temp file in that directory and recorded in the item under its
 * fragment number. Items are held in a TreeMap, so getCachedFileItems returns an immutable
 * snapshot in ascending file-number order.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import FileUtilities.FileOperations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragment;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.workflow.scanneddoc.util.ScannedDocUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Caches all the files, and stores each of their fragments on disk.
 */
public class DiskBasedScannedFileFragmentCache implements ScannedFileFragmentCache {

    /**
     * TreeMap keyed by boxed file number. If files 2, 0 and 1 arrive in that order, they are
     * returned as 0, 1 and 2.
     */
    private final Map mCachedFileItems;
    private final File mRootTempDirectory;
    private final String mOriginalFileName;
    /**
     * Incremented only after a fragment is written and recorded, so a failed write leaves the
     * count unchanged.
     */
    private int mTotalFragmentCount;

    public DiskBasedScannedFileFragmentCache(ScannedFileInfo scannedFileInfo, File rootTempDirectory) {
        mCachedFileItems = Maps.newTreeMap();
        mRootTempDirectory = rootTempDirectory;

        String scannedFileName = scannedFileInfo.getFileName();
        if (scannedFileName == null) {
            scannedFileName = "unknownFile";
        }
        // A null name becomes "-unknownFile-", and "report.pdf" becomes "-report.pdf-". This value
        // is passed to every cache item.
        mOriginalFileName = "-" + scannedFileName + "-";
    }

    public void addFragment(ScannedFileFragment fragment) throws IOException {
        ScannedFileCacheItem cacheItem = getCacheItem(fragment);
        File storedFile = writeFileFragment(fragment, cacheItem.getDirectory());
        cacheItem.addFragment(fragment.getFragmentNumber(), storedFile);
        mTotalFragmentCount++;
    }

    public List getCachedFileItems() {
        return ImmutableList.copyOf(mCachedFileItems.values());
    }

    public int getTotalFragmentCount() {
        return mTotalFragmentCount;
    }

    // Implementation
    // ================================================================================================================

    private ScannedFileCacheItem getCacheItem(ScannedFileFragment fragment) throws IOException {
        int fileNumberInSequence = fragment.getFileNumber();
        // The int file number is boxed for the lookup, matching the boxed key used when the item
        // was stored.
        ScannedFileCacheItem cacheItem = (ScannedFileCacheItem) mCachedFileItems.get(fileNumberInSequence);
        if (cacheItem != null) {
            return cacheItem;
        }

        // For example file 3 gets a unique directory whose name starts with "file3-", created
        // under the root temp directory.
        String cacheDirectoryPrefix = "file" + fileNumberInSequence + "-";
        File cacheDirectory = FileOperations.createUniqueTempDirectory(
                mRootTempDirectory, cacheDirectoryPrefix, "tmp");
        cacheItem = new ScannedFileCacheItem(cacheDirectory, fragment.getMimeType(), mOriginalFileName);
        mCachedFileItems.put(fileNumberInSequence, cacheItem);
        return cacheItem;
    }

    private static File writeFileFragment(ScannedFileFragment fragment, File cacheDirectory) throws IOException {
        int fileNumber = fragment.getFileNumber();
        int fragmentNumber = fragment.getFragmentNumber();
        // For example file 2, fragment 5 gives the prefix "file2-fragment5_", and the extension is
        // derived from the fragment's mime type.
        String tempPrefix = "file" + fileNumber + "-" + "fragment" + fragmentNumber + "_";
        String tempFileExtension = ScannedDocUtils.guessFileExtensionFromMimeType(fragment.getMimeType());

        File storedFile = ScannedDocUtils.createTempFile(tempPrefix, tempFileExtension,
                fragment.getData(), cacheDirectory);
        DebugUtilities.printDebug("ScannedDoc: fragment stored on disk " + storedFile);

        return storedFile;
    }

}
