/*
 * Turns the output of cdrecord -prcap into a list of ValueExtractor results that describe the
 * drive. Stdout is matched against extractors for the maximum write speed, the current profile and
 * one line per known profile, while stderr is matched only for the "Using dev=" device id. Both
 * streams are parsed at the same time, one on a pool thread, and the results are joined into a
 * single Vector.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.syrobex.tools.lib.cdburning.OpticalMedia.OpticalMediaClass;
import com.syrobex.tools.lib.cdburning.OpticalMedia.OpticalMediaType;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.Reader;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CdrecordPrcapParser
{

    public static ImmutableCollection getErrDriveProfiles()
    {
        // Stderr carries only the device id, so a single Device extractor is used there.
        return ImmutableList.<ValueExtractor>of(new Device());
    }

    public static ImmutableCollection getDriveProfiles() {
        // New extractor instances are built on every call, so each parse gets its own matcher
        // state.
        return ImmutableList.<ValueExtractor>of(new MaxWriteSpeed(),

        new ValueExtractor("^Supported profiles according to MMC-4 feature list:","^Current: (\\w+[\\-|\\+]?\\w+)") {

            public DriveProfileEnum getDriveProfileEnum()
            {
                return DriveProfileEnum.get(mMatcher.group(1));
            }
        },

        DriveProfileEnum.DVD_RAM.getDriveProfile(),
        DriveProfileEnum.DVD_MINUS_R.getDriveProfile(),
        DriveProfileEnum.DVD_MINUS_R_DL.getDriveProfile(),
        DriveProfileEnum.DVD_MINUS_RW.getDriveProfile(),
        DriveProfileEnum.DVD_PLUS_RW.getDriveProfile(),
        DriveProfileEnum.DVD_PLUS_R.getDriveProfile(),
        DriveProfileEnum.DVD_PLUS_R_DL.getDriveProfile(),
        DriveProfileEnum.DVD_ROM.getDriveProfile(),
        DriveProfileEnum.CD_R.getDriveProfile(),
        DriveProfileEnum.CD_RW.getDriveProfile(),
        DriveProfileEnum.CD_ROM.getDriveProfile());
    }

    public static Vector
    getDriveProfiles(final Reader reader, final Reader errorReader)
            throws InterruptedException, ExecutionException
    {
        // Stderr is parsed on a pool thread while stdout is parsed here, so neither pipe fills and
        // stalls cdrecord.
        Future<Vector> errorProfiles = CallableUtilities.getUnderlyingThreadCache().submit(new Callable() {
            @Override
            public Vector call() {
                return ValueExtractor.parse(errorReader, getErrDriveProfiles());
            }
        });

        Vector driveProfiles = ValueExtractor.parse(reader, getDriveProfiles());
        // Blocks until the stderr parse is done; stdout results come first, then stderr results,
        // and an error in the stderr parse surfaces as ExecutionException.
        driveProfiles.addAll(errorProfiles.get());
        return driveProfiles;
    }

    public static class Device extends ValueExtractor
    {
        public Device()
        {
            // Each id part is a single digit, e.g. "Using dev=1,0,0." gives "1,0,0".
            super("Using\\sdev=(\\d,\\d,\\d)\\.");
        }

        public String getDevice()
        {
            if (!valueFound()) {
                return null;
            }
            return mMatcher.group(1);
        }
    }

    public static class MaxWriteSpeed extends ValueExtractor
    {
        public MaxWriteSpeed()
        {
            // For "Maximum write speed: 8467 kB/s (CD 48x, DVD 6x, BD 0x)" the groups are 48, 6
            // and 0.
            super("Maximum write speed:\\s+\\d+\\s+kB/s\\s+\\(CD\\s+(\\d+)x,\\s+DVD\\s+(\\d+)x,\\s+BD\\s+(\\d+)x\\)");
        }

        public int getSpeed(OpticalMedia opticalMedia)
        {
            OpticalMediaType type = opticalMedia.getType();
            if (type.getOpticalMediaClass() == OpticalMediaClass.CD) {
                return getCDSpeed();
            }
            else if (type.getOpticalMediaClass() == OpticalMediaClass.DVD) {
                return getDVDSpeed();
            }
            else if (type.getOpticalMediaClass() == OpticalMediaClass.BD) {
                return getBDSpeed();
            }
            // Media of any other class gets 0.
            return 0;
        }

        public int getCDSpeed()
        {
            // Reads the matched group directly, so this needs a line that matched.
            return Integer.parseInt(mMatcher.group(1));
        }

        public int getDVDSpeed()
        {
            return Integer.parseInt(mMatcher.group(2));
        }

        public int getBDSpeed()
        {
            return Integer.parseInt(mMatcher.group(3));
        }
    }

    /**
     * The media profiles a drive can report, with whether the drive can write them.
     */
    public enum DriveProfileEnum
    {
        DVD_RAM("DVD-RAM", true),
        DVD_MINUS_R("DVD-R", true),
        DVD_MINUS_R_DL("DVD-R/DL", true),
        DVD_MINUS_RW("DVD-RW", true),
        DVD_PLUS_RW("DVD+RW", true),
        DVD_PLUS_R("DVD+R", true),
        DVD_PLUS_R_DL("DVD+R/DL", true),
        DVD_ROM("DVD-ROM", false),
        CD_R("CD-R", true),
        CD_RW("CD-RW", true),
        CD_ROM("CD-ROM", false);

        private final String mName;
        private final boolean mRecordable;

        DriveProfileEnum(String name, boolean recordable)
        {
            mName = name;
            mRecordable = recordable;
        }

        public boolean isRecordable()
        {
            return mRecordable;
        }

        /**
         * An extractor for the "Profile:" line of this profile in the -prcap output.
         */
        public DriveProfile getDriveProfile()
        {
            return new DriveProfile(this);
        }

        /**
         * The profile of the given cdrecord name, or null for an unknown one.
         */
        public static DriveProfileEnum get(String name)
        {
            // Exact, case-sensitive name match by linear search; e.g. "DVD+R" gives DVD_PLUS_R and
            // "BD-R" gives null.
            for (DriveProfileEnum profile : values()) {
                if (profile.mName.equals(name)) {
                    return profile;
                }
            }
            return null;
        }
    }

    /**
     * Finds one profile among those the drive lists as supported.
     */
    public static class DriveProfile extends ValueExtractor
    {
        private final DriveProfileEnum mProfile;

        /**
         * Pattern.quote keeps characters such as the '+' in "DVD+R" literal instead of letting
         * them act as regex operators.
         */
        public DriveProfile(DriveProfileEnum profile)
        {
            // The name must be followed by a blank or the end of the line, so "DVD-R" does not
            // match "DVD-RW" or "DVD-R/DL".
            super("^\\s*Profile:\\s+" + java.util.regex.Pattern.quote(profile.mName) + "(\\s|$)");
            mProfile = profile;
        }

        public boolean isRecordable()
        {
            // Recordability comes from the enum constant, not from the matched line.
            return mProfile.isRecordable();
        }
    }
}
