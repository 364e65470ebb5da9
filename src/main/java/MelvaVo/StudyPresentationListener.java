package MelvaVo;

/**
 * Something built from a study's DICOM objects that a presentation starts on a film box when it is
 * applied there and stops when it is taken off again.
 */
public interface StudyPresentationListener
{
    /**
     * Both methods declare Exception, so callers must handle a failed start or stop.
     */
    void start(FilmBox filmBox) throws Exception;

    void stop(FilmBox filmBox) throws Exception;
}
