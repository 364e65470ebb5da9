/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrc;

import java.io.IOException;

/**
 * The octree a rendering server builds over a volume.
 */
public class hdrcOctreeContext {

    public void releaseSessionResources() throws IOException {
        throw new IOException("No volume rendering server is available");
    }
}
