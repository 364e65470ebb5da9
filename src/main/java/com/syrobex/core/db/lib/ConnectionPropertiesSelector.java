package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.inject.Inject;
import com.syrobex.core.db.lib.DbStructures.ConnectionProperties;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Selects {@link ConnectionProperties} from a given map of {@link Database} to {@link List} of
 * {@code ConnectionProperties}.
 */
public class ConnectionPropertiesSelector implements ConnectionPropertiesProvider {

    private final Map<Class<? extends Database>, List<ConnectionProperties>> mProperties;

    @Inject
    ConnectionPropertiesSelector(Map<Class<? extends Database>, List<ConnectionProperties>> properties) {
        // An empty map is rejected at injection time, so a missing configuration shows up at
        // startup.
        checkArgument(!properties.isEmpty(), "At least one connection property must be preset");
        mProperties = properties;
    }

    /* (non-Javadoc)
     * @see com.syrobex.core.db.lib.ConnectionPropertiesProvider#getConnectionProperties(java.util.UUID, java.lang.Class, java.lang.Class)
     */
    @Override
    public ConnectionProperties getConnectionProperties(
            UUID dbms,
            Class<? extends Annotation> connection,
            Class<? extends Database> database) throws ConnectionPropertiesException {

        // A database with no entry at all gets a message that names the builder to configure it
        // with.
        List<ConnectionProperties> properties = mProperties.get(database);
        if (properties == null) {
            throw new ConnectionPropertiesException(
                    "Connection properties have not been configured for database '" + database.getName() + "'. "
                            + "Use the '" + DatabaseImplementationModuleBuilder.class.getName() + "' to do so");
        }

        // List order matters: the first match wins, so specific entries must come before catch-all
        // entries with empty lists.
        for (ConnectionProperties property : properties) {
            if (matches(property, dbms, connection)) {
                return property;
            }
        }

        // The message dumps the whole property map so the failed combination can be compared
        // against it.
        throw new ConnectionPropertiesException("Unable to find any connection property matching DBMS '" + dbms
                + "', connection '" + connection.getName()
                + "', and database '" + database.getName()
                + "' in the following list:\n" + mProperties);
    }

    private boolean matches(ConnectionProperties property, UUID dbms, Class<? extends Annotation> connection) {
        // DBMS share these connection properties
        if (!matchDbms(property, dbms)) {
            return false;
        }

        // Annotation is expected. An empty list matches any annotation
        if (!matchConnection(property, connection)) {
            return false;
        }

        return true;
    }

    private boolean matchConnection(ConnectionProperties property, Class<? extends Annotation> annotation) {
        // Matching is by fully qualified class name, as stored by ConnectionPropertiesBuilder.
        return property.getConnectionList().isEmpty()
                // The set of expected annotation classes contains the given annotation class
                || property.getConnectionList().contains(annotation.getName());
    }

    private boolean matchDbms(ConnectionProperties property, UUID dbms) {
        // DBMS list
        List<UUID> dbmsList = property.getDbmsUuidList();

        // An empty list matches any dbms
        if (dbmsList.isEmpty()) {
            return true;
        }

        // The set of expected dbmses contains the given dbms
        for (UUID id : dbmsList) {
            if (dbms.equals(id)) {
                return true;
            }
        }

        return false;
    }

}
