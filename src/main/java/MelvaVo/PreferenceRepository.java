package MelvaVo;

/**
 * The stored protocols under a protocol library store, changed one protocol at a time (the bulk
 * import of the library panel).
 */
public interface PreferenceRepository {

    /**
     * The bulk import calls this once per protocol.
     */
    void add(StudyViewDefinition protocol);

    void remove(StudyViewDefinition protocol);
}
