/*
 * Turns a list of forms into print-composer entries. print hands the forms to a
 * ProcessingSeriesLoader built over the frame's context. The listener from createCallback receives
 * each loaded SessionSeries and, on the event queue, passes every image series in it to the
 * frame's print composer state, with display options chosen by modality.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.DicomPrint.Composer.PrintComposerFrameState;

import com.syrobex.lib.dicomtools.Modality;

import java.util.List;
import java.util.Map;

public class ImagePrinter
{
    private final ViewerFrame context;
    private final ProtocolRepository printSetup;

    public ImagePrinter( ViewerFrame context )
    {
        this.context = context;
        this.printSetup = context.getContext();
    }

    public void print( List forms )
    {
        new ProcessingSeriesLoader( printSetup, createCallback( context ) ).loadSeries( forms );
    }

    public static LoadListener createCallback( final ViewerFrame frame )
    {
        return new LoadListener()
        {
            @Override
            public void onEvent( final SessionSeries series )
            {
                // The reference is taken before the hand-off so the series stays held until the
                // queued work runs. The finally block drops it even when printing throws.
                series.addReference();
                EventQueueUtilities.invokeNowOrLater( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            printSeries( series );
                        }
                        finally
                        {
                            series.release();
                        }
                    }
                } );
            }

            private void printSeries( SessionSeries series )
            {
                for( int i = 0; i < series.getSeriesCount(); i++ )
                    printImage( series.getImageSeries( i ) );
            }

            private void printImage( ImageSeries image )
            {
                // The frame's model is cast here, so this path requires the frame to hold a
                // PrintComposerFrameState; any other model fails with ClassCastException.
                PrintComposerFrameState state = (PrintComposerFrameState) frame.getModel();
                Modality modality = image.getModality();
                // Takes the display options configured for the image's modality.
                SeriesViewDescription description = OverlayFactory.getDisplayOptions( frame.getContext().getDisplaySettings(),
                        ModalityRegistry.forModality( modality ) );
                Map model = state.getStates();
                RenderContext displayState = RenderContext.create( image, description, model );
                state.onImageChanged( image, null, displayState, description, ImageEntryFactory.DEFAULT_FACTORY );
            }

            @Override
            public void onError( SeriesLocation location, Throwable t )
            {}
        };
    }
}
