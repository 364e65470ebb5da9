/*
 * A selection listener that also reports a count and accepts a state object.
 */
package MelvaVo;

public interface LayoutState extends SelectionListener {
    int getCount();

    void accept(Object state);
}
