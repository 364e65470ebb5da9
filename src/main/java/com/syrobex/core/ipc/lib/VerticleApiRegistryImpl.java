/*
 * Records each VerticleApi class it is given and computes its protocol name and major and minor
 * version from the ServiceApiHelper at that moment, so later lookups only read a map. add fills
 * the API set and the protocol map together.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.common.utilities.lib.CommonStructures.ProtocolInformation;
import com.syrobex.common.utilities.lib.ResourceVersion;

import java.util.Map;
import java.util.Set;

public class VerticleApiRegistryImpl implements VerticleApiRegistry {
    private final ServiceApiHelper mApiHelper;
    /**
     * Holds the same classes as the keys of mProtocols; getApis returns this set itself, so
     * callers see later additions.
     */
    private Set<Class<? extends ServiceApi>> mVerticleApis = Sets.newHashSet();
    private final Map<Class<? extends VerticleApi>, ProtocolInformation> mProtocols = Maps.newHashMap();

    public VerticleApiRegistryImpl(ServiceApiHelper apiHelper) {
        mApiHelper = checkNotNull(apiHelper);
    }

    @Override
    public Set<Class<? extends ServiceApi>> getApis() {
        return mVerticleApis;
    }

    @Override
    public void add(Class<? extends VerticleApi> verticleApi) {
        mVerticleApis.add(verticleApi);
        // Adding a class twice leaves one set entry and replaces its protocol with a freshly
        // computed one.
        mProtocols.put(verticleApi, newProtocol(verticleApi));
    }

    private ProtocolInformation newProtocol(Class<? extends VerticleApi> api) {
        ResourceVersion version = mApiHelper.getVersion(api);
        return ProtocolInformation.newBuilder()
                .setProtocolName(mApiHelper.getProtocolName(api).getName())
                .setProtocolMajorVersion(version.getMajorVersion())
                .setProtocolMinorVersion(version.getMinorVersion())
                .build();
    }

    @Override
    public ProtocolInformation getProtocolInformation(Class<? extends ServiceApi> verticleApi) {
        // Any class never passed to add, including any ServiceApi that is not a VerticleApi, makes
        // checkNotNull throw a NullPointerException naming that class.
        return checkNotNull(
                mProtocols.get(verticleApi),
                "Requested verticle API '%s' was not bound",
                verticleApi.getName());
    }
}
