/*
 * Exposes a source's selection and focus flags, its image ids and its selected items.
 */
package MelvaVo;

import java.util.List;
import java.util.Set;

public interface SelectionSource
{

    boolean isSelected();

    boolean hasFocus();

    List getImageIds();

    Set getSelectedItems();
}
