package MelvaVo;

/**
 * Immutable pairing of a length unit with an integer value and scale.
 */
public class Measurement {
    private final LengthUnit unit;
    private final int value;
    private final int scale;

    public Measurement(LengthUnit unit, int value, int scale) {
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
