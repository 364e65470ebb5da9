/*
 * Keeps three blacklists of log event ids, each read from a file in the
 * eventRecorderLegacyProperties folder. The files are a default list, one named after the
 * application name and one named after the application UUID. execute reloads a file when its
 * modification time grows and clears its list when the file is gone. apply then answers whether an
 * id is blacklisted, using the most specific list that is loaded. Times and sets sit in atomic
 * holders, so a thread calling apply sees whole sets swapped in by execute on another thread.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.BlacklistLogEventFileWatcher;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.common.utilities.lib.ThisApplicationName;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

class BlacklistLogEventFileWatcherImpl
    implements BlacklistLogEventFileWatcher
{
    /**
     * A file name is the list name plus this suffix, for example "default.logEntryIdBlacklist".
     */
    private final static String SUFFIX = ".logEntryIdBlacklist";

    private static final String DEFAULT_FILE = "default";

    private final File mDefaultFile;

    private final AtomicLong mDefaultMTime;

    private final AtomicReference<Set<UUID>> mDefaultBlacklist;

    private final File mClassFile;

    private final AtomicLong mClassMTime;

    private final AtomicReference<Set<UUID>> mClassBlacklist;

    private final File mApplicationFile;

    private final AtomicLong mApplicationMTime;

    private final AtomicReference<Set<UUID>> mApplicationBlacklist;

    @Inject
    BlacklistLogEventFileWatcherImpl( @ResourceBundleBuilder.CommonResources final ResourceBundle resources, @ThisApplicationName final String applicationName,
                                      @ThisApplication final UUID application )
    {
        mDefaultFile = getBlacklistFile( resources, DEFAULT_FILE );
        mDefaultMTime = new AtomicLong();
        mDefaultBlacklist = new AtomicReference<Set<UUID>>();

        // Strings.emptyToNull turns an empty application name into null, so checkNotNull rejects
        // both null and "". Every time starts at 0 and every set at null, so nothing is loaded
        // until the first execute.
        mClassFile = getBlacklistFile( resources, Preconditions.checkNotNull( Strings.emptyToNull( applicationName ) ) );
        mClassMTime = new AtomicLong();
        mClassBlacklist = new AtomicReference<Set<UUID>>();

        mApplicationFile = getBlacklistFile( resources, Preconditions.checkNotNull( application ).toString() );
        mApplicationMTime = new AtomicLong();
        mApplicationBlacklist = new AtomicReference<Set<UUID>>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute()
    {
        refresh( mDefaultFile, mDefaultMTime, mDefaultBlacklist );
        refresh( mClassFile, mClassMTime, mClassBlacklist );
        refresh( mApplicationFile, mApplicationMTime, mApplicationBlacklist );
    }

    /**
     * A missing file resets the time to 0 and the list to null. If the file reappears later, any
     * positive modification time counts as newer and triggers a reload.
     */
    private void refresh( final File blacklistFile, final AtomicLong time, final AtomicReference<Set<UUID>> blacklist )
    {
        if( !blacklistFile.exists() )
        {
            // Reset data
            time.set( 0 );
            blacklist.set( null );
            return;
        }

        long newMTime = blacklistFile.lastModified();
        // The new time is stored even when no reload follows. For example, with 1000 stored and
        // the file at 2000, the list reloads; at the next call 2000 is not greater than 2000, so
        // the list is kept. A time lower than the stored one also keeps the current list but
        // replaces the stored time.
        long oldMTime = time.getAndSet( newMTime );

        if( newMTime > oldMTime )
        {
            blacklist.set( loadBlacklist( blacklistFile ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean apply( final UUID logEventId )
    {
        // The first list that is loaded decides, checked in the order application, then class,
        // then default. An id listed only in the default file returns false while an application
        // list is loaded, even if that list is empty.
        Set<UUID> blacklist = mApplicationBlacklist.get();
        if( blacklist != null )
        {
            return blacklist.contains( logEventId );
        }

        blacklist = mClassBlacklist.get();
        if( blacklist != null )
        {
            return blacklist.contains( logEventId );
        }

        blacklist = mDefaultBlacklist.get();
        if( blacklist != null )
        {
            return blacklist.contains( logEventId );
        }
        // With no list loaded, no id counts as blacklisted.
        return false;
    }

    private File getBlacklistFile( final ResourceBundle resources, final String name )
    {
        return new File( resources.getFolder( "eventRecorderLegacyProperties" ), name + SUFFIX );
    }

    private Set<UUID> loadBlacklist( final File blacklist )
    {
        // If the file vanished since refresh checked it, this returns null, which apply treats as
        // no list.
        if( !blacklist.exists() ) return null;

        try
        {
            return LogDocumentHelper.loadUuidsFromFile( blacklist, Optional.absent() );
        }
        catch( IOException e )
        {
            // Read failures become an IllegalArgumentException, which propagates out of execute to
            // its caller.
            throw new IllegalArgumentException( "Unable to load blacklist from existing file '" + blacklist.getAbsolutePath() + "'", e );
        }
    }
}
