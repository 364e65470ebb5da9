package MelvaVo;

/**
 * Checks and toggles super-series state for a given film box.
 */
public interface SuperSeriesSupport {

    boolean isSuperSeries(FilmBox prior);

    void toggleSuperSeries(FilmBox prior);
}
