package MelvaVo;

/**
 * A choice of the licensing assistant's start panel (PreferenceModelProperties.STATE_SELECTION).
 */
public interface LicenseStateSelection
{
}
