package MelvaVo;

import java.util.EventObject;

/**
 * An event naming the series it concerns, raised by a ToolContext source.
 */
public class FilmBoxSelectedEvent extends EventObject {

    private final FilmBox series;

    /**
     * The source is always a ToolContext, but getSource returns it typed as Object.
     */
    public FilmBoxSelectedEvent(ToolContext source, FilmBox series) {
        super(source);
        this.series = series;
    }
    
    public FilmBox getSeries() {
        return series;
    }
}
