package com.syrobex.core.db.messaging.lib;

import com.google.common.base.Optional;
import com.google.common.collect.ListMultimap;
import com.google.inject.BindingAnnotation;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusNotification;

import java.io.Closeable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.UUID;

/**
 * Listens, in the thread that runs it, for the notifications of a DBMS's message bus and hands
 * them to its handler, until it is closed.
 */
public interface MessageBusNotificationListener extends Runnable, Closeable {

    UUID getMailbox();

    /**
     * The thread running the listener, absent when it is not running.
     */
    Optional<Thread> getExecutingThread();

    /**
     * Declared without IOException, so closing needs no catch, even in try-with-resources.
     */
    @Override
    void close();

    /**
     * Receives the notifications, by channel; a MessageBusNotificationException stops the listener.
     */
    interface MessageBusNotificationHandler {

        /**
         * Keys are channel names, and one call may carry several notifications for the same
         * channel. Throwing MessageBusNotificationException is the way to stop the listener.
         */
        void handle(ListMultimap<String, MessageBusNotification> notifications) throws MessageBusNotificationException;
    }

    /**
     * Gives one listener per DBMS and handler.
     */
    interface MessageBusNotificationListenerFactory {

        /**
         * The listener does nothing until its run method is executed on a thread; listening then
         * continues until close is called.
         */
        MessageBusNotificationListener create(UUID dbmsUuid, MessageBusNotificationHandler handler);
    }

    /**
     * Binding annotation for the thread factory of the listeners.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface NotificationListenerThreadFactory {}

    /**
     * Binding annotation for the channels the listeners listen to.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface NotificationChannels {}

    /**
     * Binding annotation for the database class the listeners connect with.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface NotificationDatabase {}
}
