/*
 * Implements DicomImageProcessor by applying one transfer syntax, fixed at construction, to each
 * DicomFile passed to setFile; reset refuses to run unless the frame length was declared known.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.imaging.series.SeriesHeader;

/**
 * Its only work is setting a fixed transfer syntax on each file. isInRange and matchesSeries
 * always return false, and isReady always returns true.
 */
public class DicomCacheFileOptions implements DicomImageProcessor {
    
    /**
     * Fixed at construction; when false, every reset call fails.
     */
    private final boolean frameLengthKnown;
    private final int transferSyntax;

    public DicomCacheFileOptions( boolean knowFrameLength, int syntax ) {
        frameLengthKnown = knowFrameLength;
        transferSyntax = syntax;
    }

    @Override
    public void reset(){

        // With a known frame length, reset does nothing at all.
        if( !frameLengthKnown ) {
            throw new IllegalStateException( "DicomCacheFile does not know the frame length information." );
        }
    }

    @Override
    public boolean isInRange( DicomObject dicomobject, int i, int j, int k ) throws DicomException {
        return false;
    }

    @Override
    public void setFile( DicomFile dicomfile ) {
        // Every file gets the same syntax value, passed on unchecked.
        dicomfile.setTransferSyntax( transferSyntax );
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean matchesSeries( DicomObject dicomobject, CachingImageBuffer[] arelesableimage, SeriesHeader seriesheader ) throws DicomException {
        return false;
    }

}
