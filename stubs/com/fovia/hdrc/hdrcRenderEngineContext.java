/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrc;

import com.fovia.hdrcsrv.POINT;
import com.fovia.hdrcsrv.RAYSTOPINFO;
import com.fovia.hdrcsrv.RENDER_PARAMS;
import com.fovia.hdrcsrv.VOLVISIMAGE;

import java.io.IOException;

/**
 * A render engine on a rendering server.
 */
public class hdrcRenderEngineContext {

    public void setVolumeData(hdrcVolumeDataContext volume, hdrcOctreeContext octree) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void setFramesPerPhase(int frames) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void setRenderParams(RENDER_PARAMS params) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void render(VOLVISIMAGE source, VOLVISIMAGE rendered) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void renderStreamed(VOLVISIMAGE source, RENDER_PARAMS params, VOLVISIMAGE rendered) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void renderStreamed(VOLVISIMAGE source, RENDER_PARAMS params, VOLVISIMAGE rendered, boolean exitWithImage)
            throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public boolean isRenderingFinished() throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void shootRayFast(POINT[] rayOrigins, RAYSTOPINFO[] rayStops, int rays) throws IOException {
        throw new IOException("No volume rendering server is available");
    }

    public void releaseSessionResources() throws IOException {
        throw new IOException("No volume rendering server is available");
    }
}
