/*
 * Receives per-study results of a composite call and appends each study's series to the outer
 * panel data's loader, keyed by the study passed as callKey. Rebuilding is debounced. The first
 * partial result starts a one-shot 50 ms timer, and results arriving while it is pending only
 * append. When the timer fires, the series are reloaded from the loader once. Failures only log
 * the study instance UID, and finally and cancel do nothing.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Timer;

public class StudySeriesCallListener implements CompositeCallListener {

    private final DetailPanelData outer;

    public StudySeriesCallListener(DetailPanelData outer) {
        this.outer = outer;
    }

    @Override
    public void handlePartialSuccess(Object result, Object callKey) {
        List series = (List) result;
        DetailPanelData.getSeriesLoader(outer).appendSeries(
                (DataModel) callKey, series);
        if (DetailPanelData.getRefreshTimer(outer) != null) {
            return;
        }

        DetailPanelData.setRefreshTimer(
                outer,
                new Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing the timer first lets the next partial result start a new one.
                DetailPanelData.setRefreshTimer(outer, (Timer) null);
                DetailPanelData.setSeries(outer, DetailPanelData.loadSeries(outer,
                        DetailPanelData.getSeriesLoader(outer)));
            }
        }));
        DetailPanelData.getRefreshTimer(outer).setRepeats(false);
        DetailPanelData.getRefreshTimer(outer).start();
    }

    @Override
    public void handlePartialException(Exception e, Object callKey) {
        Log.error("caught exception while trying to get series for study uid "
                + ((DataModel) callKey).getProperty(DicomAttribute.
                                StudyInstanceUID));
    }

    @Override
    public void handleFinally() {
    }

    @Override
    public void handleCancel() {
    }
}
