package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;

/**
 * How a view picks its window level: the setting of its description, or the named preset it
 * chose (setting null), applied to the window levels a display data provider offers for an image.
 */
public class WindowLevelPolicy
{
    private final WindowLevelSetting setting;
    private final WindowLevelPreset preset;

    public WindowLevelPolicy(WindowLevelSetting setting, WindowLevelPreset preset)
    {
        this.setting = setting;
        this.preset = preset;
    }

    /**
     * A preset gives its own window; the DICOM setting the image's window (its default when it
     * has none); the automatic and full range settings the default window of the image's group.
     */
    public WindowLevel apply(DisplayDataProvider data, ImageId imageId)
    {
        // A preset counts only when there is no setting. When both are null, the image's group
        // default is used.
        if (setting == null && preset != null)
        {
            return preset.getWindowLevel();
        }
        // A DICOM image without its own window falls through to the default below.
        if (setting == WindowLevelSetting.DICOM)
        {
            WindowLevel windowLevel = data.getWindowLevel(imageId);
            if (windowLevel != null)
            {
                return windowLevel;
            }
        }
        return data.getDefaultWindowLevel(imageId);
    }
}
