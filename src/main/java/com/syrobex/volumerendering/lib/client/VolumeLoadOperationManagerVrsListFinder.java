package com.syrobex.volumerendering.lib.client;

import com.syrobex.volumerendering.lib.lookup.VolumeRenderingServiceLocation;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Its result orders the remote locations; the first is tried first and later ones after each
 * failure.
 */
public interface VolumeLoadOperationManagerVrsListFinder extends Callable<List<VolumeRenderingServiceLocation>> {
    //requests the list of Vrs Locations a volume load should try.
}
