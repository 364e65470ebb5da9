package com.syrobex.volumerendering.lib.client;

public interface VolumeRenderingService {
    interface Listener {
        void invalidateAllSources(ConnectionParameters volumeLocation);

        /**
         * VolumeLoaderManager matches this location with weakEquals and also reloads datasets that
         * have no data context.
         */
        void reloadAllSources(ConnectionParameters volumeLocation);
    }

    /**
     * A listener of the availability of the volume rendering service.
     */
    public interface VrsMonitorListener {
        /**
         * This is called when the volume rendering service is available.
         */
        void vrsIsAvailable();

        /**
         * This is called when the volume rendering service is unavailable.
         *
         * @param exception The reason the service is unavailable.
         */
        void vrsIsUnavailable(Exception exception);
    }
}
