/*
 * Chooses how a series supplies VOI LUT transforms for rendering. For a reconstructed series, each
 * transform is built from the requested image's own display parameters, so getLut and getImages
 * yield the same single transform. For other series, the DICOM-derived transforms are computed
 * once when the source is created. getLut then pairs the default mapping function with a window
 * level calculated for each image from the view options, while getImages returns the precomputed
 * list whatever image is asked for.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.VoiLutTransform;
import com.syrobex.lib.rendering.VoiLutTransformResult;
import com.syrobex.lib.rendering.VoiLutTransforms;

public class VoiLutTransformFactory {
    public static ImageRenderSource getTransformProvider(final ImageSeries series, final SeriesViewDescription options) {
        // The cast assumes every reconstructed ImageSeries is a KeyImageSeries. Any other type
        // throws ClassCastException here.
        if (series.isReconstructed()) {
            return fromDisplayParameters((KeyImageSeries)series);
        }
        return fromVoiLutTransforms(series, options);
    }
    
    private static ImageRenderSource fromDisplayParameters(final KeyImageSeries displaySource) {
        return new ImageRenderSource() {
            @Override
            public VoiLutTransform getLut(final ImageId imageId) {
                return transformFor(displaySource, imageId);
            }
            
            @Override
            public ImmutableList getImages(final ImageId imageId) {
                return ImmutableList.of(transformFor(displaySource, imageId));
            }
            
            // Rebuilt on each call from the image's current window level and colour map mapping
            // function, so nothing is cached between calls. The third argument is left absent.
            private VoiLutTransform transformFor(final KeyImageSeries source, final ImageId imageId) {
                final DisplayParameters parameters = source.getImage(imageId).getDisplayParameters();
                final WindowLevel windowLevel = parameters.getWindowLevel();
                final PixelDisplayValueMappingFunction pixelDisplayValueMappingFunction = parameters.getColourmapParameters()
                        .getPixelDisplayValueMappingFunction();
                return new VoiLutTransform(pixelDisplayValueMappingFunction, windowLevel, Optional.absent());
            }
        };
    }
    
    private static ImageRenderSource fromVoiLutTransforms(final ImageSeries series, final SeriesViewDescription options) {
        // Computed once per factory call from the series' DICOM values, then shared by every later
        // getLut and getImages call on this source.
        final VoiLutTransformResult transformResult = VoiLutTransforms.getVoiLutTransforms(ImageSeriesUtils.getDicomValueAccessors(series));
        return new ImageRenderSource() {
            @Override
            public VoiLutTransform getLut(final ImageId imageId) {
                // The window level is recalculated on each call from the options, series and image
                // id, rather than being cached.
                final WindowLevel level = WindowLevelCalculator.calculate(options, series, imageId);
                return new VoiLutTransform(transformResult.getDefaultMappingFunction(), level, Optional.absent());
            }
            
            @Override
            public ImmutableList getImages(final ImageId imageId) {
                return transformResult.getVoiLutTransforms();
            }
        };
    }
}
