/*
 * Turns the outcome of an asynchronous lookup into state-machine events. Success dispatches
 * SeriesDataLoaded with the found list and the includeImages flag, failure dispatches ErrorResult
 * with EXPORT_ERROR and the exception, and cancellation sends cancelSig.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.export.dicomdir.events.ErrorMessage;

import java.util.List;

public class DicomExportCallback
    extends CallAdapter
{
	public final boolean includeImages;
	public final ExportStateMachine context;
	
    public DicomExportCallback(ExportStateMachine context, boolean includeImages)
    {
        super();
        this.context = context;
        this.includeImages = includeImages;
    }

    /**
     * The found series replace the request's items; includeImages carries whether it is a burn.
     */
    public void publishExportResult(List series)
    {
        context.controller.dispatch(new SeriesDataLoaded(context.mDicomExportEvent, includeImages, series));
    }

    @Override
    public void handleException(Exception exception)
    {
        context.controller.dispatch(new ErrorResult(com.syrobex.viewer.export.dicomdir.events.ErrorMessage.EXPORT_ERROR, exception, "Unable to find all DICOM data to export the order.\nMake sure all data sources, selected in the Search tool,\nare accessible."));
    }

    @Override
    public void handleCancel()
    {
        context.controller.signal("cancelSig");
    }

    @Override
    public void handleSuccess(Object result)
    {
        // The result is cast to List without a check, so any other type throws ClassCastException.
        publishExportResult((List)result);
    }
    
}
