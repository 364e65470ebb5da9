/*
 * Maps pixel values to display values through a colourmap lookup table obtained from the shared
 * registry. The table is keyed by the colourmap parameters, the pixel value transform and the
 * padding value range. When the image already holds unsigned bytes and the lookup would be an
 * identity over the image's pixel range, the image is returned unchanged. testForModification
 * compares the current colourmap parameters with those saved by the last createImage.
 */
package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ColourmapLookupTablePair;
import com.syrobex.lib.rendering.ColourmapLutRegistry;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.ImageParameters.ImagePixelRangeInfo;
import com.syrobex.lib.rendering.ImageRenderParameters;

import java.awt.image.DataBuffer;

import javax.media.jai.PlanarImage;
import javax.media.jai.operator.LookupDescriptor;

import org.apache.commons.lang.math.Range;

public class CmapImageRenderingStep extends RenderingStep {

    private ColourmapParameters mLastColourmapParameters = null;

    private boolean mUsedIdentityColourmapLut = false;

    @Override
    public PlanarImage createImage(PlanarImage image, ImageRenderParameters renderParameters) {
        // A new ColourmapParameters is stored for the next testForModification comparison.
        mLastColourmapParameters = new ColourmapParameters(renderParameters.getColourmapParameters());

        ColourmapLookupTablePair lookupTablePair = ColourmapLutRegistry.getInstance().getLookupTablePair(
                mLastColourmapParameters, getPixelValueTransform(renderParameters),
                getPixelPaddingValueRange(renderParameters));

        // Identity is tested only over the image's shifted pixel range, so values outside that
        // range do not affect the result.
        mUsedIdentityColourmapLut = lookupTablePair.getColourmapLut().isIdentity(
                renderParameters.getImageParameters().getImagePixelRangeInfo().toShiftedPixelRange());

        boolean isSingleUnsignedByte = (image.getSampleModel().getDataType() == DataBuffer.TYPE_BYTE);
        // The lookup is skipped only when both conditions hold; a 16-bit image always goes through
        // the table, even when the map is an identity.
        if (isSingleUnsignedByte && mUsedIdentityColourmapLut) {
            return image; // don't need a lookup operation
        }

        PlanarImage outputImage = LookupDescriptor.create(image, lookupTablePair.getLookupTableJAI(), null);

        return outputImage;
    }

    private Transform1D getPixelValueTransform(ImageRenderParameters renderParameters) {
        try {
            return renderParameters.getImageParameters().getPixelValueTransform();
        } catch (TransformException e) {
            // A transform that cannot be built falls back to identity, so rendering continues with
            // raw pixel values.
            return LinearTransform1D.createIdentityTransform();
        }
    }

    private Range getPixelPaddingValueRange(ImageRenderParameters renderParameters) {
        ImagePixelRangeInfo paddingRange = renderParameters.getImageParameters().getPixelPaddingValueRange();
        // A null padding range is passed on as null to the registry.
        return paddingRange == null ? null : paddingRange.toShiftedPixelRange();
    }

    @Override
    public void release() {
        super.release();
        mLastColourmapParameters = null;
    }

    @Override
    public boolean testForModification(ImageRenderParameters renderParameters) {
        return !renderParameters.getColourmapParameters().equals(mLastColourmapParameters);
    }

    /**
     * Reports the identity check from the most recent createImage.
     */
    public boolean usedIdentityColourmapLut() {
        return mUsedIdentityColourmapLut;
    }
}
