/*
 * A SpeedSlider at index 5 reports as frames per second the value that its LogarithmicScale gives
 * for index 5.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.DefaultBoundedRangeModel;

import org.junit.jupiter.api.Test;

class SpeedSliderTest {

    @Test
    void theSliderIndexShowsTheSpeedOfTheScale() {
        final LogarithmicScale scale = new LogarithmicScale(10, 1.0, 10.0);
        final SpeedSlider slider = new SpeedSlider(new DefaultBoundedRangeModel(5, 0, 0, 10), scale, false);
        assertEquals(scale.indexToValue(5), SpeedSlider.getFps(slider), 1e-9);
    }
}
