/*
 * Drives one print job over a single association. print opens the association, creates a film
 * session from the printer configuration, fills film boxes with images from the job's provider,
 * prints either each box or the whole session, deletes the session and releases the association in
 * a finally block. printImages and fillImageBox share a running image index, so each film box
 * takes the next run of images until the provider runs out. The volatile cancel flag is checked
 * between images and boxes and stops further filling and printing. Progress is a fraction of
 * images plus one or two closing steps.
 */
package ZentaLia.Print;

import ZentaLia.Services.DimseException;
import ZentaLia.Services.DimseMessage;
import ZentaLia.Services.Scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.DicomPrintConstants;
import com.syrobex.datamodels.dicom.print.DicomPrintImage;
import com.syrobex.datamodels.dicom.print.DicomPrintImageProvider;
import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The controller handles a print job request by passing the job to a print management SCU.
 */
public class DicomPrintJobController {
    private final PrintManagementScu mScu;

    private final PrintJob mPrintJob;

    /**
     * Volatile so that a cancelPrintJob call from another thread is seen by the loops in
     * printImages and fillImageBox.
     */
    private volatile boolean mCancelOperation = false;

    /**
     * Constructor
     * @param printJob The job to be printed
     * @param warningStatusCodes List of allowed Integer warning status codes that will not abort print job
     */
    public DicomPrintJobController(final PrintJob printJob, final List warningStatusCodes) {
        mPrintJob = printJob;
        // The SCU copies the warning codes; statuses in that list are collected as warnings
        // instead of ending the job.
        mScu = new PrintManagementScu(mPrintJob.getConnectionParameters(), warningStatusCodes);
    }

    public void print(final PrintProgressMeter progressMeter) throws DicomException {
        final Debug debug = DebugManager.getDefault();
        mScu.setDebug(debug);

        try {
            final String printId = "Printing to " + mPrintJob.getPrinter() + ": ";

            debug.printTrace(printId + "Creating association");
            // On false the error details are logged and thrown as a DicomException, and no release
            // is attempted.
            if (mScu.associate()) {
                debug.printTrace(printId + "Successfully associated");
                DimseMessage results;
                try {
                    results = mScu.createFilmSession(getFilmSessionAttributes());
                    boolean collate = mPrintJob.collate();
                    // With collate, each film box is printed and deleted as soon as it is filled;
                    // without it, the boxes stay in the session and are printed together below.
                    printImages(progressMeter, results.getAffectedInstanceUid(), collate);
                    if (!mCancelOperation && !collate) {
                        debug.printTrace(printId + "Printing films");
                        mScu.printFilmSession(results.getAffectedInstanceUid());
                    }
                    // Reaches full progress even after a cancel, since this step does not check
                    // the flag.
                    progressMeter.advanceMeter(1);
                    // The session is deleted whether or not the job was cancelled.
                    mScu.deleteFilmSession(results.getAffectedInstanceUid());
                } finally {
                    try {
                        debug.printTrace(printId + "Releasing association");
                        mScu.release();
                    } catch (Exception e) {
                        // Ignore any exceptions here, we'll notify the original exception from the try above, if any.
                    }
                }
            } else {
                debug.printTrace(printId + "Could not make association: " + mScu.getErrorDetails());
                throw new DicomException("Could not make association: " + mScu.getErrorDetails());
            }
        } catch (IllegalValueException e) {
            Scu.throwDicomException(e);
        } catch (DimseException e) {
            Scu.throwDicomException(e);
        } catch (IOException e) {
            Scu.throwDicomException(e);
        } catch (UnknownUIDException e) {
            Scu.throwDicomException(e);
        }
    }

    public void cancelPrintJob() {
        mCancelOperation = true;
    }

    public List getWarnings() {
        return mScu.getWarnings();
    }

    /**
     * Both attribute maps come from the printer configuration module for the job's protocol and
     * must be keyed by Integer tag numbers, as PrintManagementScu.copyAttributeValues casts each
     * key.
     */
    private Map getFilmSessionAttributes() {
        return mPrintJob.getPrinter().getConfiguration()
                .getModule(DicomPrintConstants.getBasicFilmSessionPresentationModule(),
                        mPrintJob.getProtocol());
    }

    private Map getFilmBoxAttributes(final float mmImageSizeRatio) {
        return mPrintJob.getPrinter().getConfiguration()
                .getModule(DicomPrintConstants.getBasicFilmBoxPresentationModule(),
                        mPrintJob.getProtocol());
    }

    private void printImages(final PrintProgressMeter progressMeter, final String sessionInstanceUid,
            final boolean collate)
            throws DicomException, IllegalValueException, IOException,
            UnknownUIDException, DimseException {
        final DicomPrintImageProvider imageProvider = mPrintJob.getImageProvider();
        int numImages = imageProvider.getNumberOfImages();
        // The denominator adds the closing steps: the final advanceMeter(1) and, when not
        // collating, the session print. Example: 5 images, 4 per box, no collate gives 7; the
        // meter reads 4/7 after the first box, 5/7 after the second, then 1 in print.
        double totalJobs = numImages + (collate ? 1 : 2);
        // i moves only by the count fillImageBox returns, not in the loop header; filmsPrinted
        // counts boxes for the trace message.
        for (int i = 0, filmsPrinted = 0; i < numImages && !mCancelOperation; filmsPrinted++) {
            // The first image of each box supplies the width handed to getFilmBoxAttributes.
            final DicomPrintImage tempImage = imageProvider.getImage(i);
            final DimseMessage boxResults = mScu.createFilmBox(sessionInstanceUid,
                    getFilmBoxAttributes((float) tempImage.getWidth()));
            i += fillImageBox(boxResults.getData(), imageProvider, i);

            // A cancel during filling skips printing this box, and the loop ends at its next
            // check.
            if (collate && !mCancelOperation) {
                DebugManager.getDefault().printTrace("Printing film " + (filmsPrinted + 1));
                mScu.printFilmBox(boxResults.getAffectedInstanceUid());
                mScu.deleteFilmBox(boxResults.getAffectedInstanceUid());
            }
            progressMeter.advanceMeter(i / totalJobs);
        }
    }

    private int fillImageBox(final DicomObject filmBox, final DicomPrintImageProvider imageProvider,
            final int imagesPrinted) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {

        // Caps the box at the images still left. Example: a film box reporting 4 entries under
        // element 726, 10 images and 8 already placed gives min(4, 2) = 2.
        final int numberImagesPerFrame = Math.min(filmBox.getSize(726),
                imageProvider.getNumberOfImages() - imagesPrinted);

        // i is the position inside this film box, while imagesPrinted + i indexes the provider.
        for (int i = 0; i < numberImagesPerFrame && !mCancelOperation; i++) {
            DicomPrintImage tempImage = imageProvider.getImage(imagesPrinted + i);
            final DicomObject imageObject = tempImage.getDicomObject();

            DicomObject imageBox = new DicomObject();
            // True-size protocols ask for the image width as the requested size and for cropping.
            if (mPrintJob.getProtocol().isTrueSize()) {
                imageBox.set(DicomAttribute.RequestedImageSize.getJdtDname(), new Float(tempImage.getWidth()));
                imageBox.set(DicomAttribute.RequestedDecimateCropBehavior.getJdtDname(), "CROP");
            }
            // Image values go into item 0 of sequence 732 inside the new image box object.
            copyImageValues(imageObject, new Sequences(imageBox));
            mScu.setImageBox(filmBox, i, imageBox);
        }

        // Returns the planned count even when a cancel cut the loop short; the caller stops on the
        // flag anyway.
        return numberImagesPerFrame;
    }

    private void copyImageValues(final DicomObject source, final Sequences dest) throws DicomException {
        copyValue(source, dest, 461);
        copyValue(source, dest, 462);
        copyValue(source, dest, 466);
        copyValue(source, dest, 467);
        copyPixelAspectRatio(source, dest);
        copyValue(source, dest, 475);
        copyValue(source, dest, 476);
        copyValue(source, dest, 477);
        copyValue(source, dest, 478);
        copyValue(source, dest, 1184);
    }

    private void copyValue(final DicomObject source, final Sequences dest, final int tagNum) throws DicomException {
        int seqTag = 732;
        int seqNum = 0;
        dest.set(seqTag, seqNum, tagNum, source.get(tagNum));
    }

    private void copyPixelAspectRatio(final DicomObject source, final Sequences dest) throws DicomException {
        // Falls back to a 1:1 pixel aspect ratio when either component is missing
        Object horizontalValue = source.get(473, 0);
        Object verticalValue = source.get(473, 1);
        if (horizontalValue == null || verticalValue == null) {
            horizontalValue = new Integer(1);
            verticalValue = new Integer(1);
        }

        // Horizontal and vertical go into value positions 0 and 1 of element 473 in sequence item
        // 0, the same positions they were read from.
        dest.set(732, 0, 473, horizontalValue, 0);
        dest.set(732, 0, 473, verticalValue, 1);
    }

    /**
     * Wraps interaction with a progress meter
     */
    public interface PrintProgressMeter {

        /**
         * Advances the meter up to the given <code>proportion</code> of the job.
         */
        public void advanceMeter(final double proportion);
    }
}
