package MelvaVo;

/**
 * Single-method callback fired when a repaint is reported.
 */
public interface RepaintListener {

        public void onRepaint();

}
