/*
 * A callback for any object that takes a list of items through setItems.
 */
package MelvaVo;

import java.util.List;

public interface ListConsumer
{
    public void setItems(List slices);
}
