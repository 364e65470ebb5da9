package MelvaVo;

/**
 * A callback that receives a series.
 */
public interface SeriesCallback {
    /**
     * The series arrives as a FilterKind, the type MprHandler reslices.
     */
    void accept(final FilterKind series);
}
