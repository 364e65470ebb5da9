/*
 * Simulates a recording drive in memory: load sets the media and eject clears it. burn builds a
 * real ISO image through the cdrecord drive in no-burn mode, then fakes the writing phase with
 * timed progress callbacks. Only media whose type is writable gets past the burn check.
 */
package com.syrobex.tools.lib.cdburning;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FakeOpticalDrive implements AbstractOpticalDrive
{
    /**
     * Starts with no disc, so burn returns -1 until writable media is loaded.
     */
    private OpticalMedia mOpticalMedia = OpticalMedia.EMPTY;

    public OpticalMedia getOpticalMediaInDrive()
    {
        return mOpticalMedia;
    }

    public void eject()
    {
        mOpticalMedia = OpticalMedia.EMPTY;
    }

    public int burn( String burnFolderRoot, File imageFile, BurningListener burningListener, int burnSpeed, int driverSize )
        throws IOException
    {
        if( !mOpticalMedia.isMediaRecordable() ) {
            return -1;
        }

        double percent = 0.0;
        try {

            // Make ISO
            CdrecordOpticalDrive fakeCdRecordOpticalDrive = (CdrecordOpticalDrive)OpticalDriveFactory.getOpticalDrive( OpticalDriveFactory.OpticalDriveType.CDRECORD_NOBURN );
            // The factory builds a CdrecordOpticalDrive for CDRECORD_NOBURN, which makes the
            // preceding cast hold; mkisofs then writes the image for the current media.
            Process mkisofs = fakeCdRecordOpticalDrive.mkisofs( burnFolderRoot, imageFile, getOpticalMediaInDrive() );
    
            // Each line of the image tool's error stream is echoed to standard output and
            // forwarded with progress 0; the loop ends when the stream closes.
            InputStreamReader ir = new InputStreamReader( mkisofs.getErrorStream() );
            BufferedReader in = new BufferedReader( ir );
    
            String line;
            while( ( line = in.readLine() ) != null ) {
                System.out.println( line );
                burningListener.progress( "making isofs for " + imageFile.getAbsolutePath() + ": " + line, percent );
            }

        } catch( IOException e ) {
            
            e.printStackTrace();
            // An I/O failure while building the image returns -1 before any simulated writing.
            return -1;

        }

        String statusMsg = "Start Burning ....";
        burningListener.progress( statusMsg, percent );

        // About 100 steps of 0.01, 10 ms apart, so the fake burn takes roughly a second. An
        // interrupt is only printed and the loop goes on.
        while (percent < 1.0) {
            try {
                Thread.sleep( 10 );
            } catch( InterruptedException e ) {
                e.printStackTrace();
            }
            percent += 0.01;
            statusMsg = "Burning ....";
            burningListener.progress( statusMsg, percent );
        }

        return 1;
    }

    public void load( OpticalMedia opticalMedia )
    {
        mOpticalMedia = opticalMedia;
    }

    public boolean isRecorder()
    {
        return true;
    }

    public void load(){
    	
    }
    
    public String getName()
    {
        return "FakeOpticalDrive";
    }

    public void abort()
    {
    }
}
