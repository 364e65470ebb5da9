/*
 * Supplies a table model with one MonitorCalibration row for each screen the local graphics
 * environment reports. Rows are read once, in the constructor. A stored calibration from
 * WorkstationConfig is carried over only when its saved bounds match the screen's current ones.
 * Only the pixel pitch column is editable.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenTableModel extends GenericTableModel implements GenericModel
{
    private final List rows;

    public ScreenTableModel(GenericTableStructure columns) {
        super(null, columns);
        // Rows are fixed at construction, so screens attached later appear only in a newly built
        // model.
        rows = buildScreenRows();
    }

    @Override
    public MonitorCalibration getRow(int index)
    {
        return (MonitorCalibration) rows.get(index);
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return columnIndex == getColumnIndex(TableColumns.PIXEL_PITCH_COLUMN);
    }

    private static List buildScreenRows()
    {
        WorkstationConfig config = WorkstationConfig.getInstance();
        Map currentCalibrations = config.getMonitorCalibrations();

        // The ordinal goes up for every screen, including ones fromDevice rejects, so the
        // numbering can have gaps.
        int ordinal = 1;

        GraphicsDevice[] screens =
            GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        List rows = new ArrayList();

        for (GraphicsDevice screen : screens) {
            MonitorCalibration screenData = MonitorCalibration.fromDevice(screen, ordinal++);
            if (screenData == null) {
                continue;
            }

            // Saved calibrations are keyed by device ID string. When the bounds differ, the row
            // keeps whatever calibration fromDevice gave it.
            if (screenData.isSameBounds((MonitorCalibration)currentCalibrations.get(screen.getIDstring()))) {
                screenData.setCalibration(((MonitorCalibration)currentCalibrations.get(screen.getIDstring())).getCalibration());
            }

            rows.add(screenData);
        }

        return rows;
    }

    @Override
    public List getRows()
    {
        // Returns CollectionUtilities.finalList of the rows rather than the field itself.
        return CollectionUtilities.finalList(rows);
    }
}
