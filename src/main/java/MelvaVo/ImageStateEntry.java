package MelvaVo;

/**
 * One displayable image set of a series (one of its views), by its position in the series, with
 * how many images it holds.
 */
public class ImageStateEntry {
    /**
     * Neither the position nor the count is range-checked here.
     */
    private final int index;
    private final int count;

    public ImageStateEntry(int index, int count) {
        this.index = index;
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    /** @return how many images the set holds */
    public int getCount() {
        return count;
    }
}
