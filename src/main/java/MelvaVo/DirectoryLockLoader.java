/*
 * Declares how to open an image series from a directory lock and a transfer queue.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

public interface DirectoryLockLoader {
    ImageSeries open(DirectoryLock lock, TransferQueue seriesReader);
}
