/*
 * Holds an int array with start and end values; the array is kept and returned without copying,
 * and nothing checks the bounds against it.
 */
package MelvaVo;

public class IndexedIntArray {
    private final int[] values;
    private final int start;
    private final int end;

    public IndexedIntArray(int[] values, int start, int end) {
        this.values = values;
        this.start = start;
        this.end = end;
    }

    public int[] getValues() {
        return values;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

}
