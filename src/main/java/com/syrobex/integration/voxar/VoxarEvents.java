/*
 * Callback interface that VoxarProxy.connect passes, with a VoxarImporter, to native VoxarAdvise.
 */
package com.syrobex.integration.voxar;

public interface VoxarEvents {
    public void onCapture(byte[] image, boolean hasFilename);
    public void onExiting(int zero);
}
