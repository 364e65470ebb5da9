/*
 * A SettingsApplier that also lists items for a given viewport.
 */
package MelvaVo;

import java.util.List;

public abstract interface ItemListProvider
        extends SettingsApplier
{
    public abstract List listItems(ImageViewport viewState);
}
