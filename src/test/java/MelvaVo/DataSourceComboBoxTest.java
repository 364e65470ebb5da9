/*
 * Checks that a data source combo box given an empty item list, and so with no selection, can be
 * sized and painted off screen without throwing.
 */
package MelvaVo;

import java.awt.image.BufferedImage;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DataSourceComboBoxTest {

    @Test
    void aComboWithNothingSelectedPaints() throws Exception {
        // invokeAndWait rethrows anything the runnable throws as an InvocationTargetException,
        // which fails the test.
        SwingUtilities.invokeAndWait(() -> {
            DataSourceComboBox combo = new DataSourceComboBox();
            combo.setItems(Collections.emptyList());
            combo.setSize(combo.getPreferredSize());
            // the renderer is handed the null selection
            combo.paint(new BufferedImage(combo.getWidth(), combo.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
        });
    }
}
