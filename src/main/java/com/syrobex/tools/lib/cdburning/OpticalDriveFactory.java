/*
 * Builds the drive object for the requested type and passes the stored device path to both
 * cdrecord-based drives. The result is typed Object, so callers cast it to the concrete class.
 */
package com.syrobex.tools.lib.cdburning;

/**
 * Optical drive class factory that creates the optical drive
 * of the requested type.
 */
public class OpticalDriveFactory
{
    /**
     * Set through setOpticalDriveLocation before requesting a CDRECORD or CDRECORD_NOBURN drive;
     * otherwise null is passed as their path.
     */
    private static String OPTICAL_DRIVE = null;

    public static void setOpticalDriveLocation( String path )
    {
        OPTICAL_DRIVE = path;
    }

    public static Object getOpticalDrive( OpticalDriveType typeId )
    {
        Object opticalDrive = null;

        // A null type throws NullPointerException at the switch. Every current constant has its
        // own case, so default only serves as a fallback.
        switch( typeId ) {
            case CDRECORD:
                opticalDrive = new CdrecordOpticalDrive( OPTICAL_DRIVE, false );
                break;
            case CDROM:
                opticalDrive = new CdRomOpticalDrive();
                break;
            case CDRECORD_NOBURN:
                opticalDrive = new CdrecordOpticalDrive( OPTICAL_DRIVE, true );
                break;
            case FAKE:
                opticalDrive = new FakeOpticalDrive();
                // The dialog opens at once and acts on this same drive instance.
                new FakeOpticalDriveDialog( (FakeOpticalDrive)opticalDrive );
                break;
            default:
                opticalDrive = new FakeOpticalDrive();
        }

        return opticalDrive;
    }

    public enum OpticalDriveType
    {
        CDRECORD,
        CDROM,
        FAKE, // shows a dialog to load and eject fake media
        CDRECORD_NOBURN,
    }
}
