/*
 * Makes log output obey blacklist files. LogEventPolicy is bound to BlacklistLogEventPolicy, whose
 * predicate is the singleton file watcher. A provider method starts a thread that calls the
 * watcher's execute, then sleeps 30 seconds, in a loop. It returns a shutdown hook that interrupts
 * that thread.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.syrobex.common.eventrecording.lib.BlacklistLogEventFileWatcher;
import com.syrobex.common.eventrecording.lib.LogEventPolicy;
import com.syrobex.common.utilities.lib.AtlasShutdownHook;
import com.syrobex.common.utilities.lib.CommonResourcesProvider;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BlacklistLogEventModule
    extends AbstractModule
{
    /**
     * 30000 ms is 30 seconds between refresh passes. A changed blacklist file therefore takes
     * effect up to about 30 seconds later.
     */
    private static final int BLACKLIST_WATCHER_INTERVAL_MILLIS = 30000;

    private static final String WATCHER_NAME = "BlacklistLogEventWatcher";

    private static final String SHUTDOWN_SUFFIX = "Shutdown";

    private static final class WatcherShutdownHook
        implements AtlasShutdownHook
    {
        /**
         * The thread is held weakly, so the hook does not keep the Thread object reachable. Once
         * the thread has ended and been collected, execute does nothing.
         */
        private final WeakReference<Thread> mWatcher;

        private WatcherShutdownHook( final Thread watcher )
        {
            mWatcher = new WeakReference<Thread>( Preconditions.checkNotNull( watcher ) );
        }

        @Override
        public void execute()
        {
            final Thread thread = mWatcher.get();
            if( thread != null )
            {
                thread.interrupt();
            }
        }

        @Override
        public String getThreadName()
        {
            // Yields "BlacklistLogEventWatcherShutdown".
            return WATCHER_NAME + SHUTDOWN_SUFFIX;
        }
    }

    private static final class Watcher
        implements Runnable
    {
        private final BlacklistLogEventFileWatcher mFileWatcher;

        private Watcher( final BlacklistLogEventFileWatcher fileWatcher )
        {
            mFileWatcher = Preconditions.checkNotNull( fileWatcher );
        }

        @Override
        public void run()
        {
            final Thread thread = Thread.currentThread();
            // The loop ends only through the interrupt flag. Sleep clears that flag when it throws
            // InterruptedException, so the catch sets it again. Without that, the while test would
            // never see the interrupt and the loop would keep running.
            while( !thread.isInterrupted() )
            {
                mFileWatcher.execute();
                try
                {
                    TimeUnit.MILLISECONDS.sleep( BLACKLIST_WATCHER_INTERVAL_MILLIS );
                }
                catch( InterruptedException exception )
                {
                    // Reset interruption state
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    protected void configure()
    {
        bind( LogEventPolicy.class ).to( BlacklistLogEventPolicy.class );

        // As a singleton, the watcher thread and the policy's predicate share one instance and one
        // set of loaded lists. The Predicate binding below links to this interface, so it resolves
        // to the same singleton.
        bind( BlacklistLogEventFileWatcher.class ).to( BlacklistLogEventFileWatcherImpl.class ).in( Singleton.class );
        bind( new TypeLiteral<Predicate<UUID>>()
        {
            // Required
        } ).annotatedWith( LogEventPolicy.LogEntryIdBlacklist.class ).to( BlacklistLogEventFileWatcher.class );
        bind( ResourceBundleBuilder.class ).to( ResourceBundleBuilderImpl.class );
        bind( ResourceBundle.class ).annotatedWith( ResourceBundleBuilder.CommonResources.class )
                .toProvider( CommonResourcesProvider.class );
    }

    /**
     * Singleton scope means at most one watcher thread per injector. The thread starts as a side
     * effect of the first request for this annotated hook.
     */
    @Provides
    @Singleton
    @LogEventPolicy.LogEntryIdBlacklist
    AtlasShutdownHook getShutdownHook( final BlacklistLogEventFileWatcher watcher )
    {
        final Thread watcherThread = new Thread( new Watcher( watcher ), WATCHER_NAME );
        watcherThread.start();
        return new WatcherShutdownHook( watcherThread );
    }

}
