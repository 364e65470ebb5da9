package com.syrobex.core.db.messaging.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

import java.util.concurrent.ThreadFactory;

/**
 * Guice module that wires the message bus notification listeners and the thread factory they
 * share.
 */
public class BaseMessageBusModule extends AbstractModule
{
    /** The name of the Notification listeners. */
    private static final String NOTIFICATION_LISTENER = "MessageBusNotificationListener";

    @Override
    protected void configure()
    {
        // Builds the assisted-inject factory so callers get MessageBusNotificationListenerImpl
        // instances through MessageBusNotificationListenerFactory.
        install(new FactoryModuleBuilder()
            .implement(MessageBusNotificationListener.class, MessageBusNotificationListenerImpl.class)
            .build(MessageBusNotificationListener.MessageBusNotificationListenerFactory.class));
    }

    /**
     * Provides the single thread factory shared by the notification listeners.
     *
     * @param factory The EventRecorderFactory
     * @return Returns a new thread factory named after the notification listeners.
     */
    @Provides
    @Singleton
    @MessageBusNotificationListener.NotificationListenerThreadFactory
    ThreadFactory getThreadFactory(final EventRecorderFactory factory)
    {
        // Singleton scope means every listener gets this one factory, and its threads carry the
        // NOTIFICATION_LISTENER name.
        return factory.newEventRecorder(this.getClass()).newThreadFactory(NOTIFICATION_LISTENER);
    }
}
