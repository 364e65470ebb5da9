/*
 * Holds the fixed identity of a running application: its name, application id, host id, host name
 * and version structure. Guice builds it with assisted injection, so three values come from the
 * factory call and the rest from bindings. Every value is set once in the constructor and only
 * read afterwards. The running id is drawn fresh for each instance, so two contexts built for the
 * same application and host still differ in that id.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.ApplicationContext;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.LocalHost;
import com.syrobex.common.utilities.lib.ThisApplication;

import java.util.UUID;

/**
 *
 * Encapsulates the static context under which all methods called by an application will be executed
 */
public class ApplicationContextImpl
    implements ApplicationContext
{
    private final String mApplicationName;
    private final UUID mHostUuid;
    private final UUID mApplicationId;
    private final UUID mApplicationRunningId;
    private final String mHostname;
    private final CommonStructures.AtlasVersion mAtlasVersion;

    /**
     * The assisted parameters carry string names because two of them share the type UUID. Guice
     * needs the names to tell applicationId from hostId when it matches factory arguments to
     * constructor parameters.
     */
    @Inject
    ApplicationContextImpl( @Assisted( "applicationName" ) final String applicationName, @Assisted( "applicationId" ) final UUID applicationId,
                            IdGenerator idGenerator, @Assisted( "hostId" ) final UUID hostUuid, @LocalHost final String hostname,
                            @ThisApplication final CommonStructures.AtlasVersion atlasVersion )
    {
        // Each injected value except the id generator passes through checkNotNull. A missing value
        // therefore fails construction with a NullPointerException instead of surfacing later as a
        // null from a getter.
        mApplicationId = Preconditions.checkNotNull( applicationId );
        mApplicationName = Preconditions.checkNotNull( applicationName );
        mHostUuid = Preconditions.checkNotNull( hostUuid );
        mHostname = Preconditions.checkNotNull( hostname );
        // The running id is drawn once here, so it stays constant for the life of this context. A
        // null idGenerator also fails at this line, when it is dereferenced.
        mApplicationRunningId = idGenerator.defaultRandomUuid();
        mAtlasVersion = Preconditions.checkNotNull( atlasVersion );
    }

    /* (non-Javadoc)
     * @see com.syrobex.common.eventrecording.lib.ApplicationContext#getApplicationName()
     */
    @Override
    public String getApplicationName()
    {
        return mApplicationName;
    }

    /* (non-Javadoc)
     * @see com.syrobex.common.eventrecording.lib.ApplicationContext#getHostUuid()
     */
    @Override
    public UUID getHostUuid()
    {
        return mHostUuid;
    }

    /* (non-Javadoc)
     * @see com.syrobex.common.eventrecording.lib.ApplicationContext#getApplicationId()
     */
    @Override
    public UUID getApplicationId()
    {
        return mApplicationId;
    }

    /* (non-Javadoc)
     * @see com.syrobex.common.eventrecording.lib.ApplicationContext#getApplicationRunningId()
     */
    @Override
    public UUID getApplicationRunningId()
    {
        // Returns the id drawn at construction, not a new one per call.
        return mApplicationRunningId;
    }

    /* (non-Javadoc)
     * @see com.syrobex.common.eventrecording.lib.ApplicationContext#getHostname()
     */
    @Override
    public String getHostname()
    {
        return mHostname;
    }

    @Override
    public CommonStructures.AtlasVersion getAtlasVersion()
    {
        return mAtlasVersion;
    }
}
