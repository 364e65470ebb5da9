/*
 * Returns the raw list of entries for a viewport and inherits SettingsApplier's methods.
 */
package MelvaVo;

import java.util.List;

public interface ItemLookup extends SettingsApplier {
    List findEntries(ImageViewport id);
}
