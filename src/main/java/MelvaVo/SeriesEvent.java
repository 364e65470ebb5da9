/*
 * An InitiatorEvent whose source is a FilmBox, carrying a cause.
 */
package MelvaVo;

public class SeriesEvent extends InitiatorEvent {
    public SeriesEvent(FilmBox source, Object cause) {
        super(source, cause);
    }
}
