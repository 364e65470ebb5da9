package MelvaVo;

import java.util.EventObject;

/**
 * An event naming the series it concerns, raised by a HelpTopic source.
 */
public class SeriesEvent3 extends EventObject {

    private final FilmBox series;

    public SeriesEvent3(HelpTopic source, FilmBox series) {
        super(source);
        this.series = series;
    }
    
    public FilmBox getSeries() {
        return series;
    }
}
