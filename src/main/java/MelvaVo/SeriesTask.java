/*
 * Contract for a unit of work run against a DICOM series. It covers execute and undo steps,
 * variants applied to image sets or a session series, progress reported through a ProgressMeter,
 * and access to the result, a timeout, completion status and a Callable for running the work. Most
 * methods can throw ViewerFailure.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;

import java.util.Set;
import java.util.concurrent.Callable;

public interface SeriesTask
{
    void execute(DicomSeriesHeader seriesHeader, ProgressMeter progressMeter) throws ViewerFailure;
    void undo(DicomSeriesHeader seriesHeader, ProgressMeter progressMeter) throws ViewerFailure;
    void applyToSets(Set imageSets, DicomSeriesHeader seriesHeader, SessionSeries series, ProgressMeter progressMeter) throws ViewerFailure;
    void applyToSeries(SessionSeries series, DicomSeriesHeader seriesHeader, ProgressMeter progressMeter) throws ViewerFailure;
    Object getResult() throws ViewerFailure;
    Callable createCallable();
    void setTimeout(long timeoutInMs) throws ViewerFailure;
    boolean isComplete();
}
