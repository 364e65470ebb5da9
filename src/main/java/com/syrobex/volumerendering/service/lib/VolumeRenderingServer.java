package com.syrobex.volumerendering.service.lib;

/**
 * The network listener of the volume rendering server, started and closed by the
 * VolumeRenderingService.
 */
public interface VolumeRenderingServer {
	void startServer();

	/**
	 * The counterpart of startServer, also called by the VolumeRenderingService.
	 */
	void close();
}
