package com.syrobex.volumerendering.lib.client;

import java.util.LinkedHashMap;

/**
 * The loading strategy of each volume location being loaded, in the order the loads started.
 */
public class VolumeLoadOperationManagerVolumeLoadingStrategies extends LinkedHashMap<ConnectionParameters, VolumeLoadingStrategy> {
}
