/*
 * Immutable holder of one label string, which toString returns so the object can be shown
 * directly.
 */
package MelvaVo;

public class DisplayLabel {
    private final String label;

    public DisplayLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
