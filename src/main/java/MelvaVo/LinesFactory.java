/*
 * Builds one layout item from a display region, a list and a type.
 */
package MelvaVo;

import java.util.List;

public interface LinesFactory
{
   LayoutItem create(DisplayRegion area, List supports, int type);

}
