package com.syrobex.volumerendering.lib.client;

import java.io.IOException;

/**
 * A volume loaded on a volume rendering server, ready to render.
 */
public interface VolumeDataContext {

    /**
     * Where the volume was loaded.
     */
    ConnectionParameters getLocation();

    boolean isRemote();

    /**
     * Once this is true, renderers made for this context report themselves stale rather than
     * failing.
     */
    boolean isReleased();

    /**
     * Frees the volume on its server.
     *
     * @return true if this call released it, false if it was released before
     */
    boolean releaseVolume() throws IOException;
}
