/*
 * Answers true or false for a loaded volume context and source dataset.
 */
package com.syrobex.volumerendering.lib.client;

public interface VolumeLoadOperationManagerPreferVolumeFrom {
    boolean call(VolumeDataContext volumeDataContext, VolumeSourceDataset volumeSourceDataset);
}
