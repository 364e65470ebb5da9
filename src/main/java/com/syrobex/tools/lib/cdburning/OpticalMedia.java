/*
 * Describes the disc in a drive as an immutable value: its type, free sectors, sector size, blank
 * and formatted flags, and its mode and flag sets. The nested OpticalMediaType enum holds per-type
 * facts (writability, label, class, session overhead, rewritable) that OpticalMedia forwards.
 * OpticalMediaType.get maps a label back to a type. EMPTY stands for no disc.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableSet;

public class OpticalMedia 
{
    private final OpticalMediaType mMediaType;
    private final long mFreeSectors; // free space that is available
    private final boolean mIsBlank;
    private final boolean mIsFormated;
    private final int mBytesPerSector;
    private final ImmutableSet mSupportedModes;
    private final ImmutableSet mDriverFlags;

    /**
     * The no-disc value: EMPTY type, zero sectors, 2048-byte sectors and empty sets.
     */
    public OpticalMedia()
    {
        mMediaType = OpticalMediaType.EMPTY;
        mFreeSectors = 0;
        mIsBlank = false;
        mIsFormated = false;
        mBytesPerSector = 2048;
        mSupportedModes = ImmutableSet.of();
        mDriverFlags = ImmutableSet.of();
    }

    /**
     * The set references are stored exactly as passed.
     */
    public OpticalMedia( OpticalMediaType type, long freeSectors, int bytesPerSector, boolean isBlank, boolean isFormated, ImmutableSet supportedModes, ImmutableSet driverFlags )
    {
        mMediaType = type;
        mBytesPerSector = bytesPerSector;
        mFreeSectors = freeSectors;
        mIsBlank = isBlank;
        mIsFormated = isFormated;
        mSupportedModes = supportedModes;
        mDriverFlags = driverFlags;
    }

    /**
     * Depends on the type only. EMPTY, CD_ROM and DVD_ROM give false and every other type gives
     * true, whatever the blank flag says.
     */
    public boolean isMediaRecordable()
    {
        return mMediaType.isWritable();
    }

    public boolean isBlank()
    {
        return mIsBlank;
    }

    public boolean isFormatted()
    {
        return mIsFormated;
    }

    // Return bytes available in free sectors.
    public long getFreeMediaSpace()
    {
        // No disc reports 0 even if sectors were given. Otherwise 359847 sectors × 2048 bytes
        // gives 736,966,656.
        if( mMediaType == OpticalMediaType.EMPTY ) {
            return 0;
        }
        return mFreeSectors * mBytesPerSector;
    }

    public OpticalMediaType getType()
    {
        return mMediaType;
    }

    /**
     * Comes from the type: 26460000 for CD_R and CD_RW, and 0 for every other type.
     */
    public long getSessionOverhead()
    {
        return mMediaType.getSessionOverhead();
    }

    public ImmutableSet getSupportedModes()
    {
        return mSupportedModes;
    }

    public ImmutableSet getDriverFlags()
    {
        return mDriverFlags;
    }

    public static final OpticalMedia EMPTY = new OpticalMedia();

    /**
     * CD_SESSION_OVERHEAD has the same value given to CD_R and CD_RW below.
     */
    public static final long CD_BYTE_PER_SECTOR = 2352;
    public static final long CD_SESSION_OVERHEAD = 26460000;

    public enum OpticalMediaClass
    {
        EMPTY,
        CD,
        DVD,
        BD;
    }

    public enum OpticalMediaType
    {
        /**
         * The label of EMPTY is "false"; get returns EMPTY for that label and for any label it
         * does not know.
         */
        EMPTY(false, "false", OpticalMediaClass.EMPTY),

        CD_ROM(false, "CD-ROM", OpticalMediaClass.CD),
        DVD_ROM(false, "DVD-ROM", OpticalMediaClass.DVD),

        CD_R(true, "CD-R", OpticalMediaClass.CD, 26460000L),
        CD_RW(true, "CD-RW", OpticalMediaClass.CD, 26460000L, true),

        DVD_MINUS_R(true, "DVD-R", OpticalMediaClass.DVD),
        DVD_MINUS_RDL(true, "DVD-R/DL", OpticalMediaClass.DVD),
        DVD_PLUS_R(true, "DVD+R", OpticalMediaClass.DVD),
        DVD_PLUS_RDL(true, "DVD+R/DL", OpticalMediaClass.DVD),
        DVD_MINUS_RW(true, "DVD-RW", OpticalMediaClass.DVD, true),
        DVD_PLUS_RW(true, "DVD+RW", OpticalMediaClass.DVD, true),
        DVD_RAM(true, "DVD-RAM", OpticalMediaClass.DVD, true);

        private final String mType;
        private final OpticalMediaClass mClass;

        final boolean mIsWritable;
        private final long mSessionOverhead;
        private final boolean mIsRW;

        /**
         * Every other constructor delegates here, with session overhead defaulting to 0 and
         * rewritable to false.
         */
        OpticalMediaType( boolean isWritable, String type, OpticalMediaClass mediaClass, long sessionOverhead, boolean rw )
        {
            mIsWritable = isWritable;
            mType = type;
            mClass = mediaClass;
            mIsRW = rw;
            mSessionOverhead = sessionOverhead;
        }
        
        OpticalMediaType( boolean isWritable, String type, OpticalMediaClass mediaClass, long sessionOverhead )
        {
            this( isWritable, type, mediaClass, sessionOverhead, false );
        }

        OpticalMediaType( boolean isWritable, String type, OpticalMediaClass mediaClass )
        {
            this( isWritable, type, mediaClass, 0, false );
        }

        OpticalMediaType( boolean isWritable, String type, OpticalMediaClass mediaClass, boolean rw )
        {
            this( isWritable, type, mediaClass, 0, rw );
        }

        public boolean isWritable()
        {
            return mIsWritable;
        }

        public boolean isRW()
        {
            return mIsRW;
        }

        public long getSessionOverhead()
        {
            return mSessionOverhead;
        }

        public String getType()
        {
            return mType;
        }

        public OpticalMediaClass getOpticalMediaClass()
        {
            return mClass;
        }

        public static OpticalMediaType get( String type )
        {
            // A linear scan comparing labels with exact, case-sensitive equals, so "DVD+R" gives
            // DVD_PLUS_R. A null label fails every comparison and yields EMPTY.
            for( OpticalMediaType eachMediaType : values() ) {
                if( eachMediaType.mType.equals( type ) ) {
                    return eachMediaType;
                }
            }
            return EMPTY;
        }

        /**
         * The number of bytes per sector for this type of media
         */
        public long getBytesPerSector()
        {
            // Fixed at 2048 for every type, independent of the bytes-per-sector an OpticalMedia
            // instance holds.
            return 2048;
        }
    }
}
