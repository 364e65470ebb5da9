/*
 * Timer task that, when it fires, moves to the Swing event thread. There it clears the
 * annotation's pending hide task and, if a layer is set, passes the spine label to that layer.
 */
package MelvaVo;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class HideLabelTask extends TimerTask {

    public final SpineLabelAnnotation outer;

    public HideLabelTask(SpineLabelAnnotation outer) {
        super();

        this.outer = outer;
    }

    @Override
    public void run() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                outer.hideTask = null;

                if (outer.style != null) {
                    outer.style.addMeasurementAt(outer.getSpineLabelState());
                }
            }
        });
    }
}
