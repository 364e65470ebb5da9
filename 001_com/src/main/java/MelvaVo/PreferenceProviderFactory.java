package MelvaVo;

import com.syrobex.preferences.persistence.DefaultPreferenceItemRepository$UserPreferenceProvider;

public class PreferenceProviderFactory
{
    /**
     * Returns a new provider bound to this bus and user on every call.
     */
    public static DefaultPreferenceItemRepository$UserPreferenceProvider create(final ProtocolRepository eventBus, final String userName)
    {
        return new UserPreferenceProviderImpl(eventBus, userName);
    }
}
