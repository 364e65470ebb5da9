/*
 * Checks that when the database fails in prepare, DatabaseServiceImpl.getUnmanaged still passes
 * the SQLException out and closes the connection it opened for that database. Connection,
 * AnnotatedConnection and Database are JDK dynamic proxies whose handlers record a close or throw
 * from prepare. The registry maps Database to a factory returning that proxy, and a Guice injector
 * supplies the event recorder factory.
 */
package com.syrobex.core.db.lib;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.LocalHost;
import com.syrobex.common.utilities.lib.ProcessId;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.eventrecording.lib.BaseEventRecorderModule;
import com.syrobex.core.eventrecording.lib.EventRecordingToolsModule;
import com.syrobex.core.eventrecording.lib.PrintEverythingLogEventPolicyModule;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class DatabaseServiceImplTest {

    @Test
    void aNewDatabaseThatFailsToPrepareClosesTheConnectionOpenedForIt() throws Exception {
        // The connection's handler sets this on a call to close, and the last assertion reads it
        // after getUnmanaged has thrown.
        AtomicBoolean closed = new AtomicBoolean();
        // Any method other than close does nothing and returns null.
        Connection connection = stub(Connection.class, (proxy, method, args) -> {
            if (method.getName().equals("close")) {
                closed.set(true);
            }
            return null;
        });
        // Every method of the annotated connection returns the same connection, so the service
        // reaches the proxy that records close whichever method it calls.
        AnnotatedConnection annotatedConnection = stub(AnnotatedConnection.class, (proxy, method, args) -> connection);
        // Only prepare fails; every other Database method returns null.
        Database database = stub(Database.class, (proxy, method, args) -> {
            if (method.getName().equals("prepare")) {
                throw new SQLException("The connection was lost");
            }
            return null;
        });
        // The registry knows only Database, and its factory ignores the opened connection it is
        // given and returns the proxy above.
        DatabaseFactoryRegistry registry = new DatabaseFactoryRegistry(
                ImmutableMap.<Class<? extends DatabaseApi>, DatabaseFactory<?>>of(Database.class,
                        (DatabaseFactory<Database>) opened -> database));
        // For any dbms, annotation and type, the connection lambda returns the same annotated
        // connection.
        DatabaseServiceImpl service = new DatabaseServiceImpl(UUID.randomUUID(),
                (dbms, annotation, type) -> annotatedConnection, registry, newEventRecorderFactory());

        // The failure from prepare must reach the caller as an SQLException; only after that is
        // close checked.
        assertThrows(SQLException.class, () -> service.getUnmanaged(Database.class, Standard.class));
        assertTrue(closed.get());
    }

    /**
     * Proxy.newProxyInstance accepts only interfaces, so type must be one, and the proxy
     * implements just that interface.
     */
    private static <T> T stub(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    /**
     * The event recording modules inject a process id, a host name and a version labelled for this
     * application, so the extra module binds those constants; the values themselves are not
     * checked.
     */
    private static EventRecorderFactory newEventRecorderFactory() {
        return Guice.createInjector(new BaseEventRecorderModule(), new EventRecordingToolsModule(),
                new PrintEverythingLogEventPolicyModule(), new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(IdGenerator.class);
                        bind(Protobufs.class);
                        bindConstant().annotatedWith(ProcessId.class).to(4242);
                        bindConstant().annotatedWith(LocalHost.class).to("localhost");
                        bind(AtlasVersion.class).annotatedWith(ThisApplication.class)
                                .toInstance(AtlasVersion.newBuilder().setLabel("1.0").build());
                    }
                }).getInstance(EventRecorderFactory.class);
    }
}
