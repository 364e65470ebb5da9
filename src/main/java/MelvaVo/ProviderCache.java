/*
 * Caches one DisplayHost per NameFormatter, each built with the shared ProtocolRepository.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Map;

public class ProviderCache
{
    private final Map providers = new HashMap();

    private final ProtocolRepository context;

    public ProviderCache(ProtocolRepository context)
    {
        this.context = context;
    }

    public DisplayHost getProvider(NameFormatter modality)
    {
        // The first request for a key creates a DisplayHostImpl; later requests return the same
        // one. Keys match by equals and hashCode, and the HashMap has no synchronization.
        if (!providers.containsKey(modality))
        {
            providers.put(modality, new DisplayHostImpl(context, modality));
        }
        return (DisplayHost) providers.get(modality);
    }

    /** Drops the providers: each is created again on its next use. */
    public void clear()
    {
        providers.clear();
    }

}
