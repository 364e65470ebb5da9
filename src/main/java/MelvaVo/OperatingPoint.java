package MelvaVo;

/**
 * The operating points a CAD algorithm reported for its findings: the maximum and the recommended
 * one (either may be null). A finding is shown when its own point is above the recommended one.
 */
public class OperatingPoint {
    private final Integer maximum;
    private final Integer recommended;

    /**
     * Either value may be null; neither is checked.
     */
    public OperatingPoint(final Integer maximum, final Integer recommended) {
        this.maximum = maximum;
        this.recommended = recommended;
    }

    /** @return the recommended operating point, null when none was reported */
    public Integer getValue() {
        // Only the recommended point is returned. The maximum appears only in toString.
        return recommended;
    }

    @Override
    public String toString() {
        return "[Maximum=" + maximum + ", Recommended=" + recommended + "]";
    }
}
