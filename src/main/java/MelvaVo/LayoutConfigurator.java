package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.rendering.util.WindowLevelUtils;

import java.util.List;

/**
 * Window levels of a series' images, worked out from the series header: the image's DICOM window
 * or VOI LUT first, then the median histogram window of the images, then their full pixel range.
 */
public class LayoutConfigurator {

    /**
     * The image's own accessor is tried first; the series' DICOM and percentile accessors over all
     * imageIds are the fallbacks.
     */
    public static WindowLevel calculateWindowLevel(SeriesHeader header, List imageIds, ImageId imageId) {
        return WindowLevelUtils.getDefaultWindowLevel(header.getValueAccessor(imageId),
                SeriesHeaderUtils.createDicomValueAccessors(header, imageIds),
                SeriesHeaderUtils.createPercentileValueAccessors(header, imageIds));
    }

    /**
     * @return the window level of the first image, or null for a series with no images
     */
    public static WindowLevel calculateDefaultWindowLevel(SeriesHeader header, List imageIds) {
        // Callers must handle null: an empty series has no first image to window.
        return imageIds.isEmpty() ? null : calculateWindowLevel(header, imageIds, (ImageId) imageIds.get(0));
    }

    /**
     * @return the DICOM windows of the images (the median over the images of each), in header
     *         order, labelled with their explanation
     */
    public static WindowLevelPreset[] calculatePresets(SeriesHeader header, List imageIds) {
        // Returns an empty array, never null, so callers can loop without a check.
        if (imageIds.isEmpty()) {
            return new WindowLevelPreset[0];
        }
        List levels = WindowLevelUtils.computeMedianDicomWindowLevels(SeriesHeaderUtils.createDicomValueAccessors(header, imageIds));
        WindowLevelPreset[] presets = new WindowLevelPreset[levels.size()];
        for (int i = 0; i < presets.length; i++) {
            WindowLevel level = (WindowLevel) levels.get(i);
            // A preset's number is its position in the median list; a window without an
            // explanation gets a null label.
            presets[i] = new WindowLevelPreset(i, level.getExplanation().orNull(), level);
        }
        return presets;
    }

    /**
     * How the view described picks its window level (WindowLevelCalculator's reading of it).
     */
    public static WindowLevelPolicy createWindowLevelPolicy(SeriesViewDescription description) {
        WindowLevelSetting setting = description.getWindowLevelSetting();
        // An explicit setting wins: the fixed window level is passed only when there is no
        // setting, so a description holding both uses the setting.
        return new WindowLevelPolicy(setting, setting == null ? description.getWindowLevel() : null);
    }

    public static WindowLevel applyWindowLevelPolicy(WindowLevelPolicy policy, DisplayDataProvider data, ImageId imageId) {
        return policy.apply(data, imageId);
    }
}
