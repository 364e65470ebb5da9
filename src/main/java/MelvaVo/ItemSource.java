/*
 * Declares an interface with open, close, a composer accessor and an item list.
 */
package MelvaVo;

import java.util.List;

public interface ItemSource {

    void open();

    void close();

    KeyImageComposer getSource();

    /**
     * The raw List type leaves callers to cast each element.
     */
    List getItems();

}
