/*
 * An immutable print resolution: a length unit, an integer value and an integer scale, set in the
 * constructor and only read through getters.
 */
package MelvaVo;

public class PrintResolution {
    private final LengthUnit unit;
    private final int value;
    private final int scale;

    public PrintResolution(LengthUnit unit, int value, int scale) {
        this.unit = unit;
        this.value = value;
        this.scale = scale;
    }

    public LengthUnit getUnit() {
        return unit;
    }
    
    public int getValue() {
        return value;
    }
    
    public int getScale() {
        return scale;
    }
}
