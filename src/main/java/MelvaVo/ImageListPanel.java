package MelvaVo;

import java.util.List;

import javax.swing.JComponent;

/**
 * A view which displays a list of items.
 */
public interface ImageListPanel {
    /**
     * Specify the items to be displayed.
     *
     * @param items the items to display
     */
    void setItems(List items);

    /**
     * Specify a component to place inside of the list.
     *
     * @param component the component to place
     */
    void setComponent(JComponent component);

    /**
     * Refresh the displayed list.
     */
    void refresh();
}
