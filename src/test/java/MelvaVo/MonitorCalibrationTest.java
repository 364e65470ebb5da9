/*
 * Points user.home at a new temporary directory holding a MelvaVo folder, then opens the
 * calibration dialog from the session's menu, types 0.25 into the last column of the table's first
 * row and presses Ok. Once the dialog is gone, the configuration is reset and read again, so the
 * value checked is the one Ok stored. The finally block puts back the previous home and resets the
 * configuration again.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * The frame's Monitor Calibration item opens the calibration dialog, whose Ok saves the pixel
 * pitch in the workstation configuration.
 */
class MonitorCalibrationTest {

    @Test
    void monitorCalibrationSavesThePixelPitch() throws Exception {
        final String home = System.getProperty("user.home");
        final File newHome = Files.createTempDirectory("home").toFile();
        new File(newHome, "MelvaVo").mkdirs();
        System.setProperty("user.home", newHome.getPath());
        WorkstationConfig.reset();
        try (StandInSession login = new StandInSession()) {
            final AbstractButton item = login.menuItem("Monitor Calibration...");
            // invokeLater queues the click, so the test thread goes on to look up the dialog's
            // widgets without waiting for the click to be handled.
            EventQueue.invokeLater(item::doClick);
            final CalibrationTable table = StandInSession.findShowing(CalibrationTable.class, null);
            final AbstractButton ok = StandInSession.findShowing(AbstractButton.class, "Ok");
            EventQueue.invokeAndWait(() -> {
                table.setValueAt(Double.valueOf(0.25), 0, table.getColumnCount() - 1);
                ok.doClick();
            });
            StandInSession.waitFor(() -> !table.isShowing());
            WorkstationConfig.reset();
            // The first calibration in the map is taken, which expects Ok to have stored exactly
            // one.
            final MonitorCalibration saved = (MonitorCalibration) WorkstationConfig.getInstance().getMonitorCalibrations().values().iterator().next();
            assertEquals(0.25, saved.getCalibration());
        } finally {
            System.setProperty("user.home", home);
            WorkstationConfig.reset();
        }
    }
}
