/*
 * Splits a share of overall progress into download, install and delete steps, in proportion to the
 * work each needs for a given diff. The constructor computes three weights once. Each progressFor
 * method then opens a new step with the matching weight on the shared multi-step meter. The static
 * helpers express install work in the same units, so other code can total it the same way.
 */
package com.syrobex.upgrader.client.progress;

import com.syrobex.upgrader.client.UpgraderDiff;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry.UpgraderManifestEntryType;

import java.util.List;

public final class UpgraderProgressHelper {
    private static final double INSTALL_FILE_RATIO = 500;
    private static final long DOWNLOAD_RATIO = 5;

    private final UpgraderMultiStepProgressMeter mProgress;

    private double mDownloadWeight;
    private double mInstallWeight;
    private double mDeleteWeight;

    /**
     * Work units are bytes to download multiplied by 5, install units from getInstallSize, and
     * bytes to delete; each weight is its share of remainingProgress. Example: one 1000-byte
     * non-package file to add, nothing to delete, remainingProgress 0.9: download 5000, install 2,
     * total 5002, giving a download weight of about 0.8996 and an install weight of about 0.00036.
     */
    public UpgraderProgressHelper(final UpgraderDiff upgraderDiff, final UpgraderMultiStepProgressMeter progress,
            final double remainingProgress) {
        mProgress = progress;

        long downloadWorkUnits = 0;
        long installWorkUnits = 0;
        long deleteWorkUnits = 0;

        for (final UpgraderManifestEntry entry : upgraderDiff.getFilesToAdd()) {
            downloadWorkUnits += entry.getSize();
        }
        for (final UpgraderManifestEntry entry : upgraderDiff.getFilesToAdd()) {
            installWorkUnits += getInstallSize(entry);
        }
        for (final UpgraderManifestEntry entry : upgraderDiff.getFilesToDelete()) {
            deleteWorkUnits += entry.getSize();
        }

        final double totalWorkUnits = DOWNLOAD_RATIO * downloadWorkUnits + installWorkUnits + deleteWorkUnits;

        mDownloadWeight = DOWNLOAD_RATIO * downloadWorkUnits / totalWorkUnits * remainingProgress;
        mInstallWeight = installWorkUnits / totalWorkUnits * remainingProgress;
        mDeleteWeight = deleteWorkUnits / totalWorkUnits * remainingProgress;
    }

    public static long calculateFileToInstallTotal(final List<UpgraderManifestEntry> filesToDownload) {

        long totalFileTreeSize = 0;

        for (final UpgraderManifestEntry entry : filesToDownload) {
            totalFileTreeSize += getInstallSize(entry);
        }

        return totalFileTreeSize;
    }

    /**
     * Packages count at full size, while other files count at size divided by 500, truncated, and
     * never below 1. For example, a 1200-byte file gives 2 and a 100-byte file gives 1.
     */
    public static long getInstallSize(final UpgraderManifestEntry entry) {

        return Math.max(1,
                isPackage(entry) ? entry.getSize() : (long) (entry.getSize() / INSTALL_FILE_RATIO));
    }

    private static boolean isPackage(final UpgraderManifestEntry manifestEntry) {
        return UpgraderManifestEntryType.PACKAGE.equals(manifestEntry.getType());
    }

    /**
     * Each call starts a new step of the shared meter, so calling the same method twice opens a
     * second step with the same weight.
     */
    public UpgraderProgress progressForDownload() {
        return mProgress.advanceToNextStep(mDownloadWeight);
    }

    public UpgraderProgress progressForInstall() {
        return mProgress.advanceToNextStep(mInstallWeight);
    }

    public UpgraderProgress progressForDelete() {
        return mProgress.advanceToNextStep(mDeleteWeight);
    }
}
