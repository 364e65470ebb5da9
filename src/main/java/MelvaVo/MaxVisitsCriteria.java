/*
 * Adds a MaxVisits setting, read once from preferences at construction, to an application path
 * configuration.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class MaxVisitsCriteria extends ApplicationPathConfiguration
{
    public static final String MAX_VISITS_KEY = "MaxVisits";
    private final String maxVisits;

    public MaxVisitsCriteria(String name, ProtocolRepository repository, PreferenceNodeInterface preferences, String version)
    {
        super(name, repository, version);
        // Null when the preference is absent; the literal key equals MAX_VISITS_KEY.
        maxVisits = preferences.get("MaxVisits", null);
    }

    public String getMaxVisits()
    {
        return maxVisits;
    }
}
