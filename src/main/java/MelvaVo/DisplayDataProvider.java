/*
 * Per-image lookup, keyed by ImageId, of a window level, a default window level and an array of
 * WindowLevelPreset values.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;

public interface DisplayDataProvider
{
	WindowLevel getWindowLevel(ImageId imageId);
	WindowLevelPreset[] getDisplayShutters(ImageId imageId);
	WindowLevel getDefaultWindowLevel(ImageId imageId);
}
