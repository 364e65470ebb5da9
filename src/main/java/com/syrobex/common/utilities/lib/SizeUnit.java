/*
 * Converts a size given in one unit into whole megabytes.
 */
package com.syrobex.common.utilities.lib;

/**
 * Units of data sizes.
 */
public enum SizeUnit {

    BYTES(1L), KILOBYTES(1024L), MEGABYTES(1024L * 1024L);

    private final long mBytes;

    SizeUnit(final long bytes) {
        mBytes = bytes;
    }

    public long toMb(final long size) {
        // Multiplies before dividing and truncates: KILOBYTES.toMb(1536) gives 1, not 1.5.
        return size * mBytes / MEGABYTES.mBytes;
    }
}
