package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.rendering.util.WindowLevelUtils;

import java.util.List;

/**
 * The window level a series is first shown with, as its presentation asks: a named preset, the
 * DICOM window, the full pixel range, or the median histogram window of low, medium or high
 * contrast. A setting that gives no window falls back to the presentation's fallback setting,
 * then to the DICOM window.
 */
public class WindowLevelCalculator
{
    public static WindowLevel calculate(SeriesViewDescription presentation, ImageSeries series, ImageId imageId)
    {
        WindowLevelSetting setting = presentation.getWindowLevelSetting();
        if (setting == null)
        {
            // The presentation names a preset.
            return presentation.getWindowLevel().getWindowLevel();
        }
        // A null result means this setting gives no window.
        WindowLevel windowLevel = calculate(setting, series, imageId);
        WindowLevelSetting fallback = presentation.getFallbackWindowLevelSetting();
        // The fallback is tried only when the first setting gave nothing. If it also gives null,
        // the series' own window for this image is used.
        if (windowLevel == null && fallback != null)
        {
            windowLevel = calculate(fallback, series, imageId);
        }
        return (windowLevel != null) ? windowLevel : series.getWindowLevel(imageId);
    }

    private static WindowLevel calculate(WindowLevelSetting setting, ImageSeries series, ImageId imageId)
    {
        SeriesHeader header = series.getSeriesHeader();
        List imageIds = series.getImageIds();
        // Settings are compared with ==. DICOM, and any setting not listed here, falls through to
        // the series' window for the image.
        if (setting == WindowLevelSetting.FULL_RANGE)
        {
            // Full range is computed over every image of the series, not only imageId.
            return WindowLevelUtils.computeFullRangeWindowLevel(SeriesHeaderUtils.createDicomValueAccessors(header, imageIds));
        }
        if (setting == WindowLevelSetting.AUTO_LOW)
        {
            return histogramWindowLevel(header, imageIds, WindowLevelUtils.ContrastPreset.LOW);
        }
        if (setting == WindowLevelSetting.AUTO_MEDIUM)
        {
            return histogramWindowLevel(header, imageIds, WindowLevelUtils.ContrastPreset.MEDIUM);
        }
        if (setting == WindowLevelSetting.AUTO_HIGH)
        {
            return histogramWindowLevel(header, imageIds, WindowLevelUtils.ContrastPreset.HIGH);
        }
        return series.getWindowLevel(imageId);
    }

    private static WindowLevel histogramWindowLevel(SeriesHeader header, List imageIds, WindowLevelUtils.ContrastPreset contrast)
    {
        // The histogram window also covers the whole series, through percentile accessors. Only
        // the contrast preset differs between the three automatic settings.
        return WindowLevelUtils.computeMedianHistogramWindowLevel(SeriesHeaderUtils.createPercentileValueAccessors(header, imageIds), contrast);
    }
}
