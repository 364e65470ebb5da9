package com.syrobex.lib.j2cprotocol;

/**
 * A RoiCompleteMessage is sent by a client immediately after the generation of an image ROI with a large compression
 * fraction (usually 1.0). This message notifies the server that transmission of the image ROI has been completed: there
 * will be no further refinement of the image ROI with a larger compression fraction.
 */
public class RoiCompleteMessage extends ImageBufferMessage {

    /**
     * Create a RoiCompleteMessage.
     *
     * @param roiData An ROI for the imagery that has been requested.
     */
    public RoiCompleteMessage(final byte[] roiData) {
        super(roiData);
    }

    /**
     * Create a RoiCompleteMessage.
     *
     * @param roiData An ROI for the imagery that has been requested.
     * @param offset  The desired starting position of the ROI within roiData.
     * @param length  The desired length of the ROI.
     */
    public RoiCompleteMessage(final byte[] roiData, final int offset, final int length) {
        // offset and length select a slice of roiData and are passed on unchanged to
        // ImageBufferMessage.
        super(roiData, offset, length);
    }

    @Override
    public int getCode() {
        // Only this code differs from RoiRequestMessage; the ROI body is handled entirely by
        // ImageBufferMessage.
        return 0x0007;
    }
}
