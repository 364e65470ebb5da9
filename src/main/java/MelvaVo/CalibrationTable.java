/*
 * Builds the monitor calibration table. create makes the column structure, then a ScreenTableModel
 * over it and the table, through the private constructor. The table's settings are kept under a
 * fixed user preference node. Each column reads its value from a MonitorCalibration row. Only the
 * pixel pitch column has a mutator, which writes edits back into the row, so getCalibrations
 * returns the model's rows with those edits applied.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.IdentityMutatorFactory;
import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.awt.Rectangle;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * The monitor calibration table: one row per screen (name, resolution, position) with its pixel
 * pitch in millimetres, the one column the user edits (ScreenTableModel).
 */
public class CalibrationTable extends GenericTable
{
    /**
     * The path under Preferences.userRoot given to the table's preference node manager.
     */
    private static final String PREFERENCE_PATH = "/Syrobex Medical Systems/Clinical Viewer/Monitor Calibration";

    private CalibrationTable(ScreenTableModel model, GenericTableStructure structure)
    {
        super(model, structure, new PreferenceNodeManager(Preferences.userRoot(), PREFERENCE_PATH, AtomicCommitter.TRIVIAL_COMMITER),
            "MonitorCalibration", TableColumns.class);
    }

    public static CalibrationTable create()
    {
        // The same structure instance goes to the model and to the table, so both use the same
        // columns.
        GenericTableStructure structure = new CalibrationStructure();
        return new CalibrationTable(new ScreenTableModel(structure), structure);
    }

    /**
     * @return the screens' MonitorCalibrations with the pixel pitches as edited
     */
    public List getCalibrations()
    {
        return getModel().getRows();
    }

    private static class CalibrationStructure extends GenericTableStructure
    {
        CalibrationStructure()
        {
            createColumn(TableColumns.NAME_COLUMN, "Monitor", String.class, new IdentityExtractorFactory(new ComparableExtractor() {
                public Comparable extractValue(Object row) {
                    return ((MonitorCalibration) row).getDescription();
                }
            }), null, null, null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, 120), "Monitor");
            createColumn(TableColumns.RESOLUTION_COLUMN, "Resolution", String.class, new IdentityExtractorFactory(new ComparableExtractor() {
                public Comparable extractValue(Object row) {
                    Rectangle bounds = ((MonitorCalibration) row).getBounds();
                    // Shown as text, for example "1920 x 1080", so the column sorts as strings.
                    return bounds.width + " x " + bounds.height;
                }
            }), null, null, null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, 90), "Resolution");
            createColumn(TableColumns.POSITION_COLUMN, "Position", String.class, new IdentityExtractorFactory(new ComparableExtractor() {
                public Comparable extractValue(Object row) {
                    Rectangle bounds = ((MonitorCalibration) row).getBounds();
                    // The screen's origin in desktop coordinates, for example "1920, 0" for a
                    // screen at x 1920 and y 0.
                    return bounds.x + ", " + bounds.y;
                }
            }), null, null, null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, 80), "Position");
            createColumn(TableColumns.PIXEL_PITCH_COLUMN, "Pixel Pitch (mm)", Double.class, new IdentityExtractorFactory(new ComparableExtractor() {
                public Comparable extractValue(Object row) {
                    // Boxed to Double to match the column's declared class.
                    return Double.valueOf(((MonitorCalibration) row).getCalibration());
                }
            }), new IdentityMutatorFactory(new Mutator() {
                // The new value is read through Number, so any numeric type the editor gives is
                // accepted and stored as a double.
                public void setValue(Object row, Object value) {
                    ((MonitorCalibration) row).setCalibration(((Number) value).doubleValue());
                }
            }), null, null, new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, 100), "Pixel pitch in mm");
        }
    }
}
