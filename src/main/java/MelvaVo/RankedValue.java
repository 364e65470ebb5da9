/*
 * Label and value pair ordered by value, where an invalid entry ranks as -1 whatever its value.
 * Example: an invalid 5.0 sorts below a valid 0.0, and two invalid entries compare equal.
 */
package MelvaVo;

public class RankedValue implements Comparable {
    public final String label;
    public final double value;
    public final boolean valid;

    public RankedValue(String label, double value, boolean valid) {
        this.label = label;
        this.value = value;
        this.valid = valid;
    }

    @Override
    public int compareTo(Object obj) {
        // Any argument that is not a RankedValue throws ClassCastException.
        RankedValue other = (RankedValue) obj;
        double ref = other.valid ? other.value : -1.0;
        double that = this.valid ? this.value : -1.0;
        if (that > ref) {
            return 1;
        } else if (that < ref) {
            return -1;
        } else {
            return 0;
        }
    }
}
