/*
 * Lets a caller poll a volume load for its progress and for its volume data context; both can fail
 * with I/O or loading errors.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.volumerendering.service.protocol.VolumeLoadingException;

import java.io.IOException;

public interface VolumeLoadingProgressMonitor {

    double getProgress() throws IOException, VolumeLoadingException;

    VolumeDataContext getVolumeDataContext() throws IOException, VolumeLoadingException;
}
