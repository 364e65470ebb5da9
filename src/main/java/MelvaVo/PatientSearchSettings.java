package MelvaVo;

/**
 * The patient search settings of a session: the search mode the user last chose and the search
 * configuration of the session's control file.
 */
public class PatientSearchSettings
{
    private final SearchModeSetting searchModeSetting;
    private final PatientSearchConfig configuration;

    /**
     * Both are built once here from the repository; the getters return these same instances.
     */
    public PatientSearchSettings(ProtocolRepository repository)
    {
        searchModeSetting = new SearchModeSetting(repository.getPreferenceNodeManager(ProtocolRepository.PATIENT_SEARCH_NODE));
        configuration = new PatientSearchConfig(repository.getControlFile());
    }

    public SearchModeSetting getSearchModeSetting()
    {
        return searchModeSetting;
    }

    public PatientSearchConfig getConfiguration()
    {
        return configuration;
    }
}
