/*
 * Handles the view-order command by sending the selected series' patient ID and study accession
 * number to the server connection; events with another command or without a viewer window are
 * ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class ViewOrderActionHandler extends OsxAwareAction
{
    public static final String ACTION_VIEW_ORDER = "view-order";

    private final ServerConnectionConfig orderHandler;

    public ViewOrderActionHandler(ServerConnectionConfig orderHandler)
    {
        this.orderHandler = orderHandler;
    }

    @Override
    public void executeAction(ActionEvent event)
    {
        if (!ACTION_VIEW_ORDER.equals(event.getActionCommand())) {
            return;
        }

        Viewer window = EventSources.getWindowFrom(event);
        if (null == window) {
            return;
        }

        // Values come from the series selected in the window's image layout at the moment of the
        // event.
        ImageSeries series = window.getImageLayout().getSelectedSeriesView().getSeries();

        String orderNumber = series.getSeriesHeader().getStudyAccessionNumber();
        String patientId = series.getSeriesHeader().getPatientId();
        this.orderHandler.sendCommand(patientId, orderNumber);
    }
}
