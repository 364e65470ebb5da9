/*
 * Callback for a ColoredLabel row that becomes selected or deselected.
 */
package MelvaVo;

public interface RowActionListener {

    void rowSelected(ColoredLabel rowModel);

    void rowDeselected(ColoredLabel rowModel);
}
