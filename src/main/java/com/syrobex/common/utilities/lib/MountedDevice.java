package com.syrobex.common.utilities.lib;

import java.io.File;

/**
 * Space use of the device mounted where a path lies, in kilobyte blocks as df reports it.
 */
public interface MountedDevice {

    File getMountPoint();

    long getBlocksUsed();

    long getBlocksAvailable();

    /**
     * A whole percent as df prints it, without the sign.
     */
    int getCapacityPercentage();
}
