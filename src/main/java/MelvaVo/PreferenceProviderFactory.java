package MelvaVo;

import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;

public class PreferenceProviderFactory
{
    /**
     * Returns a new provider bound to this bus and user on every call: over the session's roaming
     * preferences when it has them.
     */
    public static DefaultPreferenceItemRepositoryUserPreferenceProvider create(final ProtocolRepository eventBus, final String userName)
    {
        if (eventBus.getPreferenceManager() != null)
        {
            return new RoamingPreferenceProvider(eventBus);
        }
        return new UserPreferenceProviderImpl(eventBus, userName);
    }
}
