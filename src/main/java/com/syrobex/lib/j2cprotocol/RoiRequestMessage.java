package com.syrobex.lib.j2cprotocol;

/**
 * A RoiRequestMessage is sent by a client to refine the compression fraction of the imagery being viewed.
 */
public class RoiRequestMessage extends ImageBufferMessage {

    /**
     * Create a RoiRequestMessage.
     * 
     * @param roiData An ROI for the imagery that has been requested.
     */
    public RoiRequestMessage(final byte[] roiData) {
        super(roiData);
    }

    /**
     * Create a RoiRequestMessage.
     * 
     * @param roiData An ROI for the imagery that has been requested.
     * @param offset The desired starting position of the ROI within roiData.
     * @param length The desired length of the ROI.
     */
    public RoiRequestMessage(final byte[] roiData, final int offset, final int length) {
        // offset and length select a slice of roiData and are passed on unchanged.
        super(roiData, offset, length);
    }

    @Override
    public int getCode() {
        // Code that tells a refinement request apart from RoiCompleteMessage, which shares the
        // same body handling.
        return 0x0008;
    }
}
