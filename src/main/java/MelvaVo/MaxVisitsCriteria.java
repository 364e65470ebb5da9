package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class MaxVisitsCriteria extends ApplicationPathConfiguration
{
    public static final String MAX_VISITS_KEY = "MaxVisits";
    private final String maxVisits;

    public MaxVisitsCriteria(String s, ProtocolRepository repository, PreferenceNodeInterface preferences, String s1)
    {
        super(s, repository, s1);
        // Null when the preference is absent. The value is kept as a string and not parsed.
        maxVisits = preferences.get("MaxVisits", null);
    }

    public String getMaxVisits()
    {
        return maxVisits;
    }
}
