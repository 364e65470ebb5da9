package MelvaVo;

/**
 * One displayable image set of a series (one of its views), by its position in the series.
 */
public class ImageStateEntry {
    private final int index;

    public ImageStateEntry(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
