package MelvaVo;

import com.syrobex.viewer.layout.protocol.StepOption;

/**
 * This class represents the position in the grid of the icon preview.
 */
public class StepPosition {
    private final StepOption option;
    private final int vertical;
    private final int horizontal;

    /**
     * <p>Constructor for StepPosition.</p>
     *
     * @param item a {@link com.syrobex.viewer.layout.protocol.StepOption} object.
     * @param verticalPosition a int.
     * @param horizontalPosition a int.
     */
    public StepPosition(StepOption item, int verticalPosition, int horizontalPosition) {
        // Arguments come vertical first, then horizontal; the preview reads vertical as the row
        // and horizontal as the column.
        this.option = item;
        this.vertical = verticalPosition;
        this.horizontal = horizontalPosition;
        // Registers itself in the preview's shared map as a side effect; a later position for the
        // same option replaces the earlier one.
        StepIconPreview.getPositions().put(item, this);
    }

    /**
     * <p>Getter for the field <code>option</code>.</p>
     *
     * @return a {@link com.syrobex.viewer.layout.protocol.StepOption} object.
     */
    public StepOption getOption() {
        return option;
    }

    /**
     * <p>Getter for the field <code>vertical</code>.</p>
     *
     * @return a int.
     */
    public int getVertical() {
        return vertical;
    }

    /**
     * <p>Getter for the field <code>horizontal</code>.</p>
     *
     * @return a int.
     */
    public int getHorizontal() {
        return horizontal;
    }
}
