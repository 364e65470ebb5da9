/*
 * Describes loading one dataset at one location: its parameters and operation key, whether it can
 * load, whether reload is needed, and cancellation.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

public interface VolumeLoadingStrategy extends Cancellable {
    VolumeLoadingParameters getVolumeLoadingParameters();

    boolean needsVolumeReload();

    boolean isCancelled();

    boolean canBeLoaded();

    VolumeLoadOperationKey getVolumeLoadOperationKey();
}
