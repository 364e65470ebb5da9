/*
 * Size choices for the export combo; toString supplies each item's displayed label.
 */
package MelvaVo;

public enum SizeMode {
    FROM_DICOM("From DICOM"), CUSTOM("Custom");

    private final String label;

    private SizeMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
