/*
 * Edit-mode item that adds an X and a Y offset, fixed at construction and only read afterwards, to
 * the description and preferred unit kept by its superclass.
 */
package MelvaVo;

public class OffsetDescriptor extends EditModeItem {

    private double offsetX;
    private double offsetY;

    public OffsetDescriptor(String description, CursorProvider preferredUnit,
            double offsetX, double offsetY) {
        super(description, preferredUnit);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }
}
