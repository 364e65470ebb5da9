package MelvaVo;

/**
 * How the licensing assistant obtains the license file (PreferenceModelProperties.INTERNET_CONNECTION_TYPE).
 */
public interface InternetConnectionType
{
}
