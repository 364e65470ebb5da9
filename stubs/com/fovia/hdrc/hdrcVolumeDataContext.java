/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrc;

import com.fovia.hdrcsrv.VOLUME_DATA_PARAMS;

import java.io.IOException;

/**
 * A volume loaded on a rendering server.
 */
public class hdrcVolumeDataContext {

    public String getId() {
        return null;
    }

    public VOLUME_DATA_PARAMS getVolumeDataParams() throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void releaseSessionResources() throws IOException {
        throw new IOException("No volume rendering server is available");
    }
}
