/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrc;

import java.io.IOException;

/**
 * A session with a rendering server. No server can be reached, so creating one fails.
 */
public class hdrcServerContext {

    public hdrcServerContext(String sessionName, int options) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public hdrcVolumeDataContext loadCustomDataset(int loadType, String payload) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public long startJobLoadCustomDataset(int loadType, String payload) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public hdrcVolumeDataContext finishJobCustomLoadDataset(long jobId) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public hdrcJobInfo getJobInfo(long jobId) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public hdrcOctreeContext createOctree(String datasetId, int options) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public hdrcRenderEngineContext createRenderEngine(int maxImageSize) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void disconnect() {
    }
}
