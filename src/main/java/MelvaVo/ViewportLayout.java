/*
 * Describes a viewport's placement: computing bounds, its display state, visibility, selection and
 * an index.
 */
package MelvaVo;

import java.awt.Rectangle;
import java.util.List;

public interface ViewportLayout
{
    Rectangle computeBounds(List displayManagers);

    CropMode getDisplayState();

    boolean isVisible();

    boolean isSelected();

    void setIndex(Integer index);

    int getIndex();
}
